package sg.vallavio.config.listeners;

import sg.vallavio.config.PlaylistJsonMarshaller;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class PlaylistsObservable extends ContentListObservable<Playlist> {
    public PlaylistsObservable(String authority) {
        super(authority, RadioactiveContentProvider.PLAYLISTS, new PlaylistJsonMarshaller());
    }
}
