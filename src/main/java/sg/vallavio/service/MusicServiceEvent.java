package sg.vallavio.service;

/**
 * An event fed to the music service's state machine.
 */
public interface MusicServiceEvent {
}
