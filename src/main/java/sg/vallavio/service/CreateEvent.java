package sg.vallavio.service;

public class CreateEvent implements MusicServiceEvent {
}
