package sg.vallavio.config.photos;

import java.net.URL;
import java.util.List;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;

/**
 * A photo album of a product or station.
 */
public class PhotoAlbum implements Identifiable, Validatable {
    private String id;
    private String title;
    private URL image;
    private List<Image> images;
    private List<Photo> photos;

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

    public List<Photo> getPhotos() {
        return photos;
    }

    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty() && images != null && photos != null;
    }
}
