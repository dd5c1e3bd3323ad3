package sg.vallavio.laylio;

import android.view.View;

import sg.vallavio.config.playlists.PlaylistItem;

/**
 * A tapped playlist row: the view tapped, the id of the playlist's parent and the item.
 */
public class PlaylistItemWithViewInfo {
    private final View view;
    private final String playlistParentId;
    private final PlaylistItem playlistItem;

    public PlaylistItemWithViewInfo(View view, String playlistParentId, PlaylistItem playlistItem) {
        this.view = view;
        this.playlistParentId = playlistParentId;
        this.playlistItem = playlistItem;
    }

    public View getView() {
        return view;
    }

    public String getPlaylistParentId() {
        return playlistParentId;
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }
}
