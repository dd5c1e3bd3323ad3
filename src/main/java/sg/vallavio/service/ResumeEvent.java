package sg.vallavio.service;

public class ResumeEvent implements MusicServiceEvent {
}
