/*
 * Carries a play request into the service state machine, either for a station stream with an
 * optional configuration or for a queue.
 */
package sg.vallavio.service;

import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.config.stations.Station;

public class PlayEvent implements MusicServiceEvent {
    private Station station;
    private OblenoConfiguration oblenoConfiguration;
    private PlayQueueWithId playQueueWithId;

    /**
     * Leaves the queue null, which is how the states tell a stream request from a queue request.
     */
    public PlayEvent(Station station, OblenoConfiguration oblenoConfiguration) {
        this.station = station;
        this.oblenoConfiguration = oblenoConfiguration;
    }

    /**
     * Leaves the station and configuration null; a non-null queue makes every state here take the
     * queue path.
     */
    public PlayEvent(PlayQueueWithId playQueueWithId) {
        this.playQueueWithId = playQueueWithId;
    }

    public Station getStation() {
        return station;
    }

    public OblenoConfiguration getOblenoConfiguration() {
        return oblenoConfiguration;
    }

    public PlayQueueWithId getPlayQueueWithId() {
        return playQueueWithId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayEvent playEvent = (PlayEvent) o;

        if (station != null ? !station.equals(playEvent.station) : playEvent.station != null)
            return false;
        if (oblenoConfiguration != null ? !oblenoConfiguration.equals(playEvent.oblenoConfiguration) : playEvent.oblenoConfiguration != null)
            return false;
        return playQueueWithId != null ? playQueueWithId.equals(playEvent.playQueueWithId) : playEvent.playQueueWithId == null;
    }

    @Override
    public int hashCode() {
        // Null fields count as 0, so an event holding only a queue hashes to 31 * (31 * 0 + 0) +
        // the queue's hash, which is just the queue's hash.
        int result = station != null ? station.hashCode() : 0;
        result = 31 * result + (oblenoConfiguration != null ? oblenoConfiguration.hashCode() : 0);
        result = 31 * result + (playQueueWithId != null ? playQueueWithId.hashCode() : 0);
        return result;
    }
}
