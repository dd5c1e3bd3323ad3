package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.playlists.Playlist;

public class PlaylistJsonMarshaller extends GsonListJsonMarshaller<Playlist> {
    public PlaylistJsonMarshaller() {
        // The episodes go through PlaylistItemJsonMarshaller, which leaves the invalid ones out.
        super(GsonJsonMarshaller.GSON.newBuilder()
                .registerTypeAdapter(new PlaylistItemJsonMarshaller().getType(), new PlaylistItemJsonMarshaller()).create());
    }

    @Override
    public Type getType() {
        return new TypeToken<List<Playlist>>() {}.getType();
    }
}
