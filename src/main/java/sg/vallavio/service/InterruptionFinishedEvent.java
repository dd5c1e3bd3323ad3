package sg.vallavio.service;

import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.config.stations.Station;

/**
 * Event that ends an interruption and restarts the station or the queue that was playing.
 */
public class InterruptionFinishedEvent implements MusicServiceEvent {
    private Station station;
    private OblenoConfiguration oblenoConfiguration;
    private PlayQueueWithId playQueueWithId;

    public InterruptionFinishedEvent(Station station, OblenoConfiguration oblenoConfiguration) {
        this.station = station;
        this.oblenoConfiguration = oblenoConfiguration;
    }

    public InterruptionFinishedEvent(PlayQueueWithId playQueueWithId) {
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

        InterruptionFinishedEvent that = (InterruptionFinishedEvent) o;

        if (station != null ? !station.equals(that.station) : that.station != null)
            return false;
        if (oblenoConfiguration != null ? !oblenoConfiguration.equals(that.oblenoConfiguration) : that.oblenoConfiguration != null)
            return false;
        return playQueueWithId != null ? playQueueWithId.equals(that.playQueueWithId) : that.playQueueWithId == null;
    }

    @Override
    public int hashCode() {
        int result = station != null ? station.hashCode() : 0;
        result = 31 * result + (oblenoConfiguration != null ? oblenoConfiguration.hashCode() : 0);
        result = 31 * result + (playQueueWithId != null ? playQueueWithId.hashCode() : 0);
        return result;
    }
}
