/*
 * Pauses the current queue item on entry and keeps the queue so playback can resume from it.
 * Resume builds a queue-playing state from the kept queue. A queue update enters a fresh paused
 * state with the new queue. Stop goes to the stopped state, and play switches to whatever the
 * event carries.
 */
package sg.vallavio.service;

import android.util.Log;

import sg.vallavio.audio.MusicPlayer2;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;

public class PausedState implements MusicServiceState {

    private MusicPlayer2 musicPlayer;
    private PlayQueueWithId playQueueWithId;
    private QueueHelperInterface queueHelper;

    public PausedState(MusicPlayer2 musicPlayer, PlayQueueWithId playQueueWithId, QueueHelperInterface queueHelper) {
        this.musicPlayer = musicPlayer;
        this.playQueueWithId = playQueueWithId;
        this.queueHelper = queueHelper;

        // If there is no current item, the pause call is skipped, but the state is still entered
        // and still keeps the queue.
        if (playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().isSuccessful()) {
            PlayQueueItem playQueueItem = playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().get();
            musicPlayer.pause(playQueueItem.getPlaylistItem(), playQueueItem.getOblenoConfiguration());
        }

        Log.i("RadioactiveMusicService", "Paused State");
    }

    @Override
    public MusicServiceState handleEvent(MusicServiceEvent event) {
        if (event instanceof PlayEvent) {
            PlayEvent playEvent = (PlayEvent) event;
            if (playEvent.getPlayQueueWithId() != null) {
                return new PlayingQueueState(musicPlayer, playEvent.getPlayQueueWithId(), queueHelper);
            } else {
                return new PlayingStreamState(musicPlayer, playEvent.getStation(), playEvent.getOblenoConfiguration(), queueHelper);
            }
        } else if (event instanceof StopEvent) {
            return new StoppedState(musicPlayer, queueHelper);

        } else if (event instanceof ResumeEvent) {
            return new PlayingQueueState(musicPlayer, playQueueWithId, queueHelper);

        } else if (event instanceof UpdateQueueEvent) {
            UpdateQueueEvent updateQueueEvent = (UpdateQueueEvent) event;
            // A new paused state is built instead of replacing the field, so its constructor
            // pauses again on the new queue's current item.
            return new PausedState(musicPlayer, updateQueueEvent.getPlayQueueWithId(), queueHelper);
        }
        return this;
    }

    @Override
    public PlayerState getState() {
        return PlayerState.PAUSED;
    }

}
