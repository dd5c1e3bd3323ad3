package sg.vallavio.laylio.common.share;

import android.net.Uri;

import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;

/**
 * A podcast episode to share, with its playlist and the short link to it.
 */
public class ShareItem {
    private final Playlist playlist;
    private final PlaylistItem playlistItem;
    private final Uri sharingUri;

    public ShareItem(Playlist playlist, PlaylistItem playlistItem, Uri sharingUri) {
        this.playlist = playlist;
        this.playlistItem = playlistItem;
        this.sharingUri = sharingUri;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }

    public Uri getSharingUri() {
        return sharingUri;
    }
}
