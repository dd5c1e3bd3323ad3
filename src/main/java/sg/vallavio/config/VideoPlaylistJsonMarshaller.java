package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.videos.VideoPlaylist;

public class VideoPlaylistJsonMarshaller extends GsonListJsonMarshaller<VideoPlaylist> {
    public VideoPlaylistJsonMarshaller() {
        super(GsonJsonMarshaller.GSON);
    }

    @Override
    public Type getType() {
        return new TypeToken<List<VideoPlaylist>>() {}.getType();
    }
}
