package sg.vallavio.service;

import android.util.Log;

import sg.vallavio.audio.MusicPlayer2;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;

/**
 * First state of the service, before anything was played; a play event starts the station or the
 * queue.
 */
public class CreatedState implements MusicServiceState {
    private MusicPlayer2 stationPlayer;
    private QueueHelperInterface queueHelper;

    public CreatedState(MusicPlayer2 stationPlayer, QueueHelperInterface queueHelper) {
        this.stationPlayer = stationPlayer;
        this.queueHelper = queueHelper;
        Log.i("RadioactiveMusicService", "Created State");
    }

    @Override
    public MusicServiceState handleEvent(MusicServiceEvent event) {
        if (event instanceof PlayEvent) {
            PlayEvent playEvent = (PlayEvent) event;
            if (playEvent.getPlayQueueWithId() != null)
                return new PlayingQueueState(stationPlayer, playEvent.getPlayQueueWithId(), queueHelper);
            else
                return new PlayingStreamState(stationPlayer, playEvent.getStation(), playEvent.getOblenoConfiguration(), queueHelper);
        }
        return this;
    }

    @Override
    public PlayerState getState() {
        return PlayerState.CREATED;
    }
}
