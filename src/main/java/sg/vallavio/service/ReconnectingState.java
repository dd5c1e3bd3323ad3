/*
 * Keeps playback going while a stream reconnects. Each constructor stops the player and restarts
 * the last thing played, which is either the queue's current item or a live station. Each
 * StreamDisconnectedEvent then waits, stops and restarts it again, with a delay that grows each
 * time. Whether playQueueWithId is null decides which of the two paths every later step takes.
 * Once the retry count passes MAX_RETRIES the state hands over to ErrorState, and connect, play,
 * stop or interruption events move to the matching state instead.
 */
package sg.vallavio.service;

import android.util.Log;

import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.audio.MusicPlayer2;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;
import sg.vallavio.config.stations.Station;

public class ReconnectingState implements MusicServiceState {

    /**
     * Retries start at 1 and the limit test is retries > MAX_RETRIES. So five restarts run, after
     * waits of 1, 2, 3, 4 and 5 seconds, and the sixth disconnect goes to ErrorState.
     */
    public static final int MAX_RETRIES = 5;
    private int retries = 0;

    private MusicPlayer2 stationPlayer;
    private Station station;
    private PlayQueueWithId playQueueWithId;
    private QueueHelperInterface queueHelper;
    private OblenoConfiguration conf;

    /**
     * The queue variant leaves station and conf null. If no current item can be got, the player
     * stays stopped, and this state still waits for connect or disconnect events.
     */
    public ReconnectingState(MusicPlayer2 stationPlayer, PlayQueueWithId playQueueWithId, QueueHelperInterface queueHelperInterface) {
        this.stationPlayer = stationPlayer;
        this.playQueueWithId = playQueueWithId;
        this.queueHelper = queueHelperInterface;

        stationPlayer.stop();
        if (playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().isSuccessful()) {
            PlayQueueItem playQueueItem = playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().get();
            stationPlayer.play(playQueueItem, playQueueItem.getOblenoConfiguration());
        }
        // The play started above counts as the first attempt, which also makes the first back-off
        // one second.
        retries = 1;

        Log.i("RadioactiveMusicService", "ReconnectingState");
    }
    /**
     * Variant for a live station stream with no queue; playQueueWithId stays null here, the queue
     * helper is handed on to the states that follow.
     */
    public ReconnectingState(MusicPlayer2 stationPlayer, Station station, OblenoConfiguration conf, QueueHelperInterface queueHelper) {
        this.stationPlayer = stationPlayer;
        this.station = station;
        this.conf = conf;
        this.queueHelper = queueHelper;

        // The player is stopped before play so the earlier connection is dropped before the new
        // one opens.
        stationPlayer.stop();
        stationPlayer.play(station, conf);
        retries = 1;

        Log.i("RadioactiveMusicService", "ReconnectingState");
    }

    @Override
    public MusicServiceState handleEvent(MusicServiceEvent event) {
        if (event instanceof StopEvent) {
            return new StoppedState(stationPlayer, queueHelper);
        } else if (event instanceof StreamConnectedEvent) {
            // A non-null playQueueWithId is what marks a state built by the queue constructor.
            if (playQueueWithId != null)
                return new PlayingQueueState(stationPlayer, playQueueWithId, queueHelper);
            else return new PlayingStreamState(stationPlayer, station, conf, queueHelper);
        } else if (event instanceof InterruptionStartedEvent) {
            return new InterruptedState(stationPlayer, queueHelper);
        } else if (event instanceof StreamDisconnectedEvent) {
            if (retries > MAX_RETRIES) {
                if (playQueueWithId != null)
                    return new ErrorState(stationPlayer, playQueueWithId, queueHelper);
                else return new ErrorState(stationPlayer, station, conf, queueHelper);
            } else {
                try {
                    // The sleep blocks the thread that calls handleEvent. For example, with
                    // retries at 3 it waits 3000 ms.
                    Thread.sleep(retries*1000);
                } catch (InterruptedException e) {
                    // An interrupted wait gives up and goes to StoppedState, whose constructor
                    // stops the player.
                    return new StoppedState(stationPlayer, queueHelper);
                }
                retries += 1;
                stationPlayer.stop();
                // restart the media
                // repeat the most recently started playing action
                if (playQueueWithId != null) {
                    // As in the constructor, the queue item is only replayed when one is playing.
                    if (playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().isSuccessful()) {
                        PlayQueueItem playQueueItem =  playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().get();
                        stationPlayer.play(playQueueItem, playQueueItem.getOblenoConfiguration());
                    }
                } else stationPlayer.play(station, conf);
                // Returning the same object keeps the retry count across disconnects. A new
                // ReconnectingState would reset it to 1.
                return this;
            }
        } else if (event instanceof PlayEvent) {
            // A PlayEvent that carries a queue goes to the queue state and its station is ignored.
            PlayEvent playEvent = (PlayEvent) event;
            if (playEvent.getPlayQueueWithId() != null)
                return new PlayingQueueState(stationPlayer, playEvent.getPlayQueueWithId(), queueHelper);
            else return new PlayingStreamState(stationPlayer, playEvent.getStation(), playEvent.getOblenoConfiguration(), queueHelper);
        }
        // Other events leave both the state and the retry count unchanged. UpdateQueueEvent is one
        // example.
        return this;
    }

    @Override
    public PlayerState getState() {
        return PlayerState.RECONNECTING;
    }
}
