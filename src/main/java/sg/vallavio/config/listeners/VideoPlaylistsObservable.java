package sg.vallavio.config.listeners;

import sg.vallavio.config.VideoPlaylistJsonMarshaller;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class VideoPlaylistsObservable extends ContentListObservable<VideoPlaylist> {
    public VideoPlaylistsObservable(String authority) {
        super(authority, RadioactiveContentProvider.VIDEO_PLAYLISTS, new VideoPlaylistJsonMarshaller());
    }
}
