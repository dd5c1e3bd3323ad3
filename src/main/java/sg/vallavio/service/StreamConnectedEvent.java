package sg.vallavio.service;

public class StreamConnectedEvent implements MusicServiceEvent {
}
