package sg.vallavio.service;

import android.util.Log;

import sg.vallavio.audio.MusicPlayer2;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;

/**
 * State entered when the station stream or the last item of the queue has ended; the player is
 * stopped, so a play event starts afresh.
 */
public class FinishedState implements MusicServiceState {
    private MusicPlayer2 musicPlayer;
    private QueueHelperInterface queueHelper;

    public FinishedState(MusicPlayer2 musicPlayer, QueueHelperInterface queueHelper) {
        this.musicPlayer = musicPlayer;
        this.queueHelper = queueHelper;
        musicPlayer.stop();
        Log.i("RadioactiveMusicService", "Finished State");
    }

    @Override
    public MusicServiceState handleEvent(MusicServiceEvent event) {
        if (event instanceof PlayEvent) {
            PlayEvent playEvent = (PlayEvent) event;
            if (playEvent.getPlayQueueWithId() != null)
                return new PlayingQueueState(musicPlayer, playEvent.getPlayQueueWithId(), queueHelper);
            else
                return new PlayingStreamState(musicPlayer, playEvent.getStation(), playEvent.getOblenoConfiguration(), queueHelper);
        } else if (event instanceof StopEvent) {
            return new StoppedState(musicPlayer, queueHelper);
        }
        return this;
    }

    @Override
    public PlayerState getState() {
        return PlayerState.FINISHED;
    }
}
