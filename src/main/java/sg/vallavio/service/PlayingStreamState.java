/*
 * Starts a station stream on entry and sends playback events on to the next state. The station and
 * configuration are kept so that a disconnection can pass them to the reconnecting state. An
 * interruption stops the stream, and stop, finish and new play requests switch to their matching
 * states.
 */
package sg.vallavio.service;

import android.util.Log;

import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.audio.MusicPlayer2;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;
import sg.vallavio.config.stations.Station;

public class PlayingStreamState implements MusicServiceState {

    private MusicPlayer2 stationPlayer;
    private final Station station;
    private final OblenoConfiguration oblenoConfiguration;
    private QueueHelperInterface queueHelper;

    public PlayingStreamState(MusicPlayer2 stationPlayer, Station station, OblenoConfiguration oblenoConfiguration, QueueHelperInterface queueHelper) {
        this.stationPlayer = stationPlayer;
        this.station = station;
        this.oblenoConfiguration = oblenoConfiguration;
        this.queueHelper = queueHelper;

        // With no configuration, the one-argument play is used, so a null configuration is allowed
        // here.
        if (oblenoConfiguration != null) {
            stationPlayer.play(station, oblenoConfiguration);
        } else {
            stationPlayer.play(station);
        }
        Log.i("RadioactiveMusicService", "Playing Stream State");
    }

    @Override
    public MusicServiceState handleEvent(MusicServiceEvent event) {
        if (event instanceof StopEvent) {
            return new StoppedState(stationPlayer, queueHelper);

        } else if (event instanceof InterruptionStartedEvent) {
            // Unlike a queue, which is paused, an interrupted stream goes to a state that stops
            // the player and later builds a stream again from the event that ends the
            // interruption.
            return new InterruptedState(stationPlayer, queueHelper);

        } else if (event instanceof StreamDisconnectedEvent) {
            return new ReconnectingState(stationPlayer, station, oblenoConfiguration, queueHelper);

        } else if (event instanceof PlayEvent) {
            PlayEvent playEvent = (PlayEvent) event;
            if (playEvent.getPlayQueueWithId() != null) {
                return new PlayingQueueState(stationPlayer, playEvent.getPlayQueueWithId(), queueHelper);
            } else {
                return new PlayingStreamState(stationPlayer, playEvent.getStation(), playEvent.getOblenoConfiguration(), queueHelper);
            }
        } else if (event instanceof FinishedEvent) {
            return new FinishedState(stationPlayer, queueHelper);
        }
        // Events such as pause or resume are not handled for streams and leave this state in
        // place.
        return this;
    }

    @Override
    public PlayerState getState() {
        return PlayerState.PLAYING;
    }
}
