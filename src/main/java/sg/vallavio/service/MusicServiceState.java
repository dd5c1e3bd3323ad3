package sg.vallavio.service;

import sg.vallavio.audio.PlayerState;

/**
 * A state of the music service; handling an event returns the next state.
 */
public interface MusicServiceState {

    MusicServiceState handleEvent(MusicServiceEvent event);

    PlayerState getState();
}
