package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.playlists.PlaylistItem;

public class PlaylistItemJsonMarshaller extends GsonListJsonMarshaller<PlaylistItem> {
    public PlaylistItemJsonMarshaller() {
        super(GsonJsonMarshaller.GSON);
    }

    @Override
    public Type getType() {
        return new TypeToken<List<PlaylistItem>>() {}.getType();
    }
}
