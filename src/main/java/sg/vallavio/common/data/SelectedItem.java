/*
 * Value object recording which station is selected and what is playing: station ids, a play queue
 * item id, a playlist item URL and the playback type. It has no setters, so a new instance stands
 * for each change. equals and hashCode compare all five fields, so two instances holding the same
 * values behave the same in comparisons and hashed collections.
 */
package sg.vallavio.common.data;

import java.net.URL;

public class SelectedItem {

    private String selectedStationId;
    private String playingStationId;
    private String playingPlayQueueItemId;
    private URL playingPlaylistItemURL;
    private PlaybackType playbackType;

    /**
     * Empty state: ids are empty strings rather than null, there is no playlist URL, and the type
     * is PlaybackType.NOT_INITIALISED, so a default instance returns non-null ids.
     */
    public SelectedItem() {
        selectedStationId = "";
        playingStationId = "";
        playingPlayQueueItemId = "";
        playingPlaylistItemURL = null;
        playbackType = PlaybackType.NOT_INITIALISED;
    }


    /**
     * Stores the arguments as given, nulls included; equals treats two null fields as matching and
     * hashCode hashes a null field as 0.
     */
    public SelectedItem(String selectedStationId,
                        String playingStationId,
                        String playingPlayQueueItemId,
                        URL playingPlaylistItemURL,
                        PlaybackType playbackType) {
        this.selectedStationId = selectedStationId;
        this.playingStationId = playingStationId;
        this.playingPlayQueueItemId = playingPlayQueueItemId;
        this.playingPlaylistItemURL = playingPlaylistItemURL;
        this.playbackType = playbackType;
    }

    public String getSelectedStationId() {
        return selectedStationId;
    }

    public String getPlayingStationId() {
        return playingStationId;
    }

    public String getPlayingPlayQueueItemId() {
        return playingPlayQueueItemId;
    }

    public URL getPlayingPlaylistItemURL() {
        return playingPlaylistItemURL;
    }

    public PlaybackType getPlaybackType() {
        return playbackType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SelectedItem that = (SelectedItem) o;

        if (selectedStationId != null ? !selectedStationId.equals(that.selectedStationId) : that.selectedStationId != null)
            return false;
        if (playingStationId != null ? !playingStationId.equals(that.playingStationId) : that.playingStationId != null)
            return false;
        if (playingPlayQueueItemId != null ? !playingPlayQueueItemId.equals(that.playingPlayQueueItemId) : that.playingPlayQueueItemId != null)
            return false;
        if (playingPlaylistItemURL != null ? !playingPlaylistItemURL.equals(that.playingPlaylistItemURL) : that.playingPlaylistItemURL != null)
            return false;
        // PlaybackType is an enum, so identity comparison matches equality.
        return playbackType == that.playbackType;

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares with a multiplier of 31, so equal
        // instances get equal hashes.
        int result = selectedStationId != null ? selectedStationId.hashCode() : 0;
        result = 31 * result + (playingStationId != null ? playingStationId.hashCode() : 0);
        result = 31 * result + (playingPlayQueueItemId != null ? playingPlayQueueItemId.hashCode() : 0);
        result = 31 * result + (playingPlaylistItemURL != null ? playingPlaylistItemURL.hashCode() : 0);
        result = 31 * result + (playbackType != null ? playbackType.hashCode() : 0);
        return result;
    }
}
