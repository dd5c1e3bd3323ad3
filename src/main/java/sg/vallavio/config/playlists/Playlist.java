package sg.vallavio.config.playlists;

import java.net.URL;
import java.util.List;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;

/**
 * A podcast playlist, newest item first.
 */
public class Playlist implements Identifiable, Validatable {
    private String id;
    private String title;
    private URL coverUrl;
    private List<Image> images;
    private List<PlaylistItem> items;

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public URL getCoverUrl() {
        return coverUrl;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<PlaylistItem> getItems() {
        return items;
    }

    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty() && title != null && images != null;
    }
}
