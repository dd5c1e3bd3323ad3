package sg.vallavio.service;

public class FinishedEvent implements MusicServiceEvent {
}
