package sg.vallavio.service;

public class PauseEvent implements MusicServiceEvent {
}
