package sg.vallavio.config.djs;

import java.net.URL;
import java.util.List;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;

/**
 * A presenter of a station.
 */
public class DJ implements Identifiable, Validatable {
    private String id;
    private String name;
    private String description;
    private String biography;
    private URL image;
    private List<Image> images;
    private URL link;

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBiography() {
        return biography;
    }

    public URL getImage() {
        return image;
    }

    public List<Image> getImages() {
        return images;
    }

    public URL getLink() {
        return link;
    }

    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty() && name != null && images != null;
    }
}
