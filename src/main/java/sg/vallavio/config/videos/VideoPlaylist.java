package sg.vallavio.config.videos;

import java.net.URL;
import java.util.List;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;

/**
 * A video playlist and the categories it is listed under.
 */
public class VideoPlaylist implements Identifiable, Validatable {
    private String id;
    private String title;
    private URL image;
    private List<Image> images;
    private String[] categories;
    private List<Video> videos;

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public URL getImage() {
        return image;
    }

    public List<Image> getImages() {
        return images;
    }

    public String[] getCategories() {
        return categories;
    }

    public List<Video> getVideos() {
        return videos;
    }

    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty() && title != null && images != null && categories != null && videos != null;
    }
}
