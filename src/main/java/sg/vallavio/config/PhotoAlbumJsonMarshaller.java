package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.photos.PhotoAlbum;

public class PhotoAlbumJsonMarshaller extends GsonListJsonMarshaller<PhotoAlbum> {
    public PhotoAlbumJsonMarshaller() {
        super(GsonJsonMarshaller.GSON);
    }

    @Override
    public Type getType() {
        return new TypeToken<List<PhotoAlbum>>() {}.getType();
    }
}
