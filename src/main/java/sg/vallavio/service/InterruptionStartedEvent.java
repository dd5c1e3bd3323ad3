package sg.vallavio.service;

public class InterruptionStartedEvent implements MusicServiceEvent {
}
