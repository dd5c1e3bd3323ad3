/*
 * Wraps a PlaylistItem as one entry in a play queue, together with the parent playlist's id and
 * title and an optional ad configuration. Each instance gets a random UUID string as its own id,
 * which is how the queue tells apart repeated entries for the same track.
 */
package sg.vallavio.audio;

import java.io.Serializable;
import java.util.UUID;

import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.config.Validatable;
import sg.vallavio.config.playlists.PlaylistItem;

public class PlayQueueItem implements Serializable, Validatable {

    private static final long serialVersionUID = -1897807309969285565L;

    private String id;
    private String playlistParentId;
    private String playlistTitle;

    private PlaylistItem playlistItem;
    private OblenoConfiguration oblenoConfiguration;

    /**
     * Only the playlist item is required; the parent id, the title and the configuration may be
     * null.
     */
    public PlayQueueItem(String playlistParentId, String playlistTitle, PlaylistItem item, OblenoConfiguration oblenoConfiguration) {

        if (item == null) {
            throw new NullPointerException("PlaylistItem cannot be null");
        }

        this.playlistParentId = playlistParentId;
        this.playlistTitle = playlistTitle;
        this.playlistItem = item;
        this.oblenoConfiguration = oblenoConfiguration;
        // A fresh random id per instance means two items built from the same arguments are never
        // equal.
        this.id = UUID.randomUUID().toString();
    }

    /**
     * Both title getters substitute "unknown" for null, while equals and hashCode use the raw
     * fields.
     */
    public String getPlaylistParentId() {

        if (playlistParentId == null) {
            return "unknown";
        }

        return playlistParentId;
    }

    public String getPlaylistTitle() {

        if (playlistTitle == null) {
            return "unknown";
        }

        return playlistTitle;
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }

    public String getId() {
        return id;
    }

    public OblenoConfiguration getOblenoConfiguration() {
        return oblenoConfiguration;
    }

    /**
     * Compares all five fields, including the random id, so equality effectively means the same
     * entry or a serialized copy of it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayQueueItem that = (PlayQueueItem) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (playlistItem != null ? !playlistItem.equals(that.playlistItem) : that.playlistItem != null)
            return false;
        if (oblenoConfiguration != null ? !oblenoConfiguration.equals(that.oblenoConfiguration) : that.oblenoConfiguration != null)
            return false;
        if (playlistParentId != null ? !playlistParentId.equals(that.playlistParentId) : that.playlistParentId != null)
            return false;
        return !(playlistTitle != null ? !playlistTitle.equals(that.playlistTitle) : that.playlistTitle != null);

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (playlistItem != null ? playlistItem.hashCode() : 0);
        result = 31 * result + (oblenoConfiguration != null ? oblenoConfiguration.hashCode() : 0);
        result = 31 * result + (playlistParentId != null ? playlistParentId.hashCode() : 0);
        result = 31 * result + (playlistTitle != null ? playlistTitle.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isValid() {
        // The constructor always sets both fields, so this holds for any instance built through
        // it.
        return id != null && playlistItem != null;
    }
}
