package sg.vallavio.service;

import android.util.Log;

import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.audio.MusicPlayer2;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;
import sg.vallavio.config.stations.Station;

/**
 * State entered when reconnecting gave up; the player is stopped and only a new play event, for
 * the station or the queue that failed or another, starts it again.
 */
public class ErrorState implements MusicServiceState {
    private MusicPlayer2 stationPlayer;
    private QueueHelperInterface queueHelper;

    public ErrorState(MusicPlayer2 stationPlayer, PlayQueueWithId playQueueWithId, QueueHelperInterface queueHelper) {
        this.stationPlayer = stationPlayer;
        this.queueHelper = queueHelper;
        stationPlayer.stop();
        Log.i("RadioactiveMusicService", "Error State");
    }

    public ErrorState(MusicPlayer2 stationPlayer, Station station, OblenoConfiguration conf, QueueHelperInterface queueHelper) {
        this.stationPlayer = stationPlayer;
        this.queueHelper = queueHelper;
        stationPlayer.stop();
        Log.i("RadioactiveMusicService", "Error State");
    }

    @Override
    public MusicServiceState handleEvent(MusicServiceEvent event) {
        if (event instanceof PlayEvent) {
            PlayEvent playEvent = (PlayEvent) event;
            if (playEvent.getPlayQueueWithId() != null)
                return new PlayingQueueState(stationPlayer, playEvent.getPlayQueueWithId(), queueHelper);
            else
                return new PlayingStreamState(stationPlayer, playEvent.getStation(), playEvent.getOblenoConfiguration(), queueHelper);
        } else if (event instanceof StopEvent) {
            return new StoppedState(stationPlayer, queueHelper);
        }
        return this;
    }

    @Override
    public PlayerState getState() {
        return PlayerState.ERROR;
    }
}
