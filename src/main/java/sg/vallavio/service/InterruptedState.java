/*
 * Stops the shared player when entered and waits out an interruption. A play request or the end of
 * the interruption leads to a new playing state, built from that event. It becomes a queue-playing
 * state when the event carries a queue, and otherwise a stream state for the event's station. Any
 * other event returns this same instance, so the caller keeps this state.
 */
package sg.vallavio.service;

import android.util.Log;

import sg.vallavio.audio.MusicPlayer2;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;

public class InterruptedState implements MusicServiceState {

    private MusicPlayer2 stationPlayer;
    private QueueHelperInterface queueHelper;

    public InterruptedState(MusicPlayer2 stationPlayer, QueueHelperInterface queueHelper) {
        this.stationPlayer = stationPlayer;
        this.queueHelper = queueHelper;
        // Entering this state is what halts playback, and building the object has this effect even
        // if the caller then discards it.
        stationPlayer.stop();
        Log.i("RadioactiveMusicService", "Interrupted State");
    }

    @Override
    public MusicServiceState handleEvent(MusicServiceEvent event) {
        if (event instanceof PlayEvent) {
            PlayEvent playEvent = (PlayEvent) event;
            if (playEvent.getPlayQueueWithId() != null) {
                return new PlayingQueueState(stationPlayer, playEvent.getPlayQueueWithId(), queueHelper);
            } else {
                return new PlayingStreamState(stationPlayer, playEvent.getStation(), playEvent.getOblenoConfiguration(), queueHelper);
            }
        } else if (event instanceof InterruptionFinishedEvent) {
            InterruptionFinishedEvent finishedEvent = (InterruptionFinishedEvent) event;
            if (finishedEvent.getPlayQueueWithId() != null) {
                return new PlayingQueueState(stationPlayer, finishedEvent.getPlayQueueWithId(), queueHelper);
            } else {
                return new PlayingStreamState(stationPlayer, finishedEvent.getStation(), finishedEvent.getOblenoConfiguration(), queueHelper);
            }
        } else {
            return this;
        }
    }

    @Override
    public PlayerState getState() {
        return PlayerState.INTERRUPTED;
    }
}
