package sg.vallavio.laylio;

import sg.vallavio.config.playlists.PlaylistItem;

/**
 * A row of the downloaded podcasts list.
 */
public class DownloadedPodcastsListItem {
    private final PlaylistItem playlistItem;
    private final boolean isPlaying;
    private final DownloadSign downloadSign;

    public DownloadedPodcastsListItem(PlaylistItem playlistItem, boolean isPlaying, DownloadSign downloadSign) {
        this.playlistItem = playlistItem;
        this.isPlaying = isPlaying;
        this.downloadSign = downloadSign;
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public DownloadSign getDownloadSign() {
        return downloadSign;
    }
}
