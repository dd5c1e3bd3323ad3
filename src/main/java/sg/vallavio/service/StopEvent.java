package sg.vallavio.service;

public class StopEvent implements MusicServiceEvent {
}
