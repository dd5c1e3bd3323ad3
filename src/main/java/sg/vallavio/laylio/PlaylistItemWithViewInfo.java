package sg.vallavio.laylio;

import android.view.View;

import sg.vallavio.config.playlists.PlaylistItem;

/**
 * A tapped playlist row: the id of the playlist's parent and the item.
 */
public class PlaylistItemWithViewInfo {
    private final String playlistParentId;
    private final PlaylistItem playlistItem;

    public PlaylistItemWithViewInfo(View view, String playlistParentId, PlaylistItem playlistItem) {
        this.playlistParentId = playlistParentId;
        this.playlistItem = playlistItem;
    }

    public String getPlaylistParentId() {
        return playlistParentId;
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }
}
