package sg.vallavio.config.photos;

import java.net.URL;

/**
 * One photo of an album.
 */
public class Photo {
    private URL image;
    private String title;

    public URL getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
