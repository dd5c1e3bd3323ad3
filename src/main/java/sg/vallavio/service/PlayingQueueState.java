/*
 * Plays the queue's current item on entry and reacts to playback events. When an item finishes, it
 * moves to the next item, saves the updated queue through the queue helper and enters a new state
 * of this kind so the next item starts. With no next item, it finishes. Stop, pause, interruption
 * and disconnection hand the kept queue to the matching state.
 */
package sg.vallavio.service;

import sg.vallavio.audio.MusicPlayer2;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;
import sg.vallavio.utils.Result;

public class PlayingQueueState implements MusicServiceState {

    private MusicPlayer2 musicPlayer;
    private PlayQueueWithId playQueueWithId;
    private QueueHelperInterface queueHelper;

    public PlayingQueueState(MusicPlayer2 musicPlayer, PlayQueueWithId playQueueWithId, QueueHelperInterface queueHelper) {
        this.musicPlayer = musicPlayer;
        this.playQueueWithId = playQueueWithId;
        this.queueHelper = queueHelper;

        // If the queue has no current item, nothing is played, yet the state still reports that it
        // is playing.
        if (playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().isSuccessful()) {
            PlayQueueItem playQueueItem = playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().get();
            musicPlayer.play(playQueueItem, playQueueItem.getOblenoConfiguration());
        }

    }

    @Override
    public MusicServiceState handleEvent(MusicServiceEvent event) {
        if (event instanceof StopEvent) {
            return new StoppedState(musicPlayer, queueHelper);

        } else if (event instanceof InterruptionStartedEvent) {
            // An interruption pauses a queue rather than stopping it, unlike the stream state, so
            // resume can go on from the same item.
            return new PausedState(musicPlayer, playQueueWithId, queueHelper);

        } else if (event instanceof StreamDisconnectedEvent) {
            return new ReconnectingState(musicPlayer, playQueueWithId, queueHelper);

        } else if (event instanceof PauseEvent) {
            return new PausedState(musicPlayer, playQueueWithId, queueHelper);

        } else if (event instanceof PlayEvent) {
            PlayEvent playEvent = (PlayEvent) event;
            if (playEvent.getPlayQueueWithId() != null) {
                return new PlayingQueueState(musicPlayer, playEvent.getPlayQueueWithId(), queueHelper);
            } else {
                return new PlayingStreamState(musicPlayer, playEvent.getStation(), playEvent.getOblenoConfiguration(), queueHelper);
            }
        } else if (event instanceof FinishedEvent) {
            // Without a queue helper, the finished event is not handled here and falls through to
            // return the current state.
            if (queueHelper != null) {
                PlayQueue playQueue = playQueueWithId.getPlayQueue();
                Result<PlayQueueItem> nextPlaylistItem = playQueue.getNextItem(playQueue.getCurrentPlayingItemId());
                if (nextPlaylistItem.isSuccessful()) {
                    PlayQueue updatedPlaylist = playQueue.playItemInQueue(nextPlaylistItem.get().getId());
                    PlayQueueWithId updatedPlayQueueWithId = new PlayQueueWithId(playQueueWithId.getId(), updatedPlaylist);

                    // The updated queue is written before the new state is built, and that state's
                    // constructor then starts the next item.
                    queueHelper.writeQueueToDB(updatedPlayQueueWithId.getId(), updatedPlaylist);

                    return new PlayingQueueState(musicPlayer, updatedPlayQueueWithId, queueHelper);
                } else {
                    return new FinishedState(musicPlayer, queueHelper);
                }
            }
        } else if (event instanceof UpdateQueueEvent) {
            UpdateQueueEvent updateQueueEvent = (UpdateQueueEvent) event;
            PlayQueueWithId newPlayQueueWithId = updateQueueEvent.getPlayQueueWithId();
            // An empty current item id means the new queue has nothing selected to play, so the
            // state finishes instead.
            if (!newPlayQueueWithId.getPlayQueue().getCurrentPlayingItemId().isEmpty()) {
                return new PlayingQueueState(musicPlayer, newPlayQueueWithId, queueHelper);
            } else {
                return new FinishedState(musicPlayer, queueHelper);
            }
        }
        return this;
    }

    @Override
    public PlayerState getState() {
        return PlayerState.PLAYING;
    }

}
