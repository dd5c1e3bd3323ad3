package sg.vallavio.service;

public class StreamDisconnectedEvent implements MusicServiceEvent {
}
