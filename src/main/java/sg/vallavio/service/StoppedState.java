/*
 * Holds the player stopped: the constructor stops it and logs. Only a PlayEvent leaves this state,
 * and any other event returns the same object.
 */
package sg.vallavio.service;

import android.util.Log;

import sg.vallavio.audio.MusicPlayer2;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;

/**
* StoppedState represents the state where the player is Stopped
* GetState returns state Stopped
* Start playing a station will change its state to PlayingStreamState
* */
public class StoppedState implements MusicServiceState {
    private MusicPlayer2 stationPlayer;
    private QueueHelperInterface queueHelper;

    public StoppedState(MusicPlayer2 stationPlayer, QueueHelperInterface queueHelper) {
        this.stationPlayer = stationPlayer;
        this.queueHelper = queueHelper;

        stationPlayer.stop();

        Log.i("RadioactiveMusicService", "Stopped State");
    }

    @Override
    public MusicServiceState handleEvent(MusicServiceEvent event) {
        if (event instanceof PlayEvent) {
            PlayEvent playEvent = (PlayEvent)event;
            // The queue state is chosen only when the event has a queue and no station. An event
            // carrying both goes to the stream state, which is the opposite of ReconnectingState's
            // choice.
            if (playEvent.getStation() == null && playEvent.getPlayQueueWithId() != null)
                return new PlayingQueueState(stationPlayer, playEvent.getPlayQueueWithId(), queueHelper);
            else
                return new PlayingStreamState(stationPlayer, playEvent.getStation(), playEvent.getOblenoConfiguration(), queueHelper);
        }
        return this;
    }

    @Override
    public PlayerState getState() {
        return PlayerState.STOPPED;
    }
}
