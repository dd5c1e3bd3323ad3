package sg.vallavio.config.videos;

import java.net.URL;
import java.util.Arrays;

/**
 * One video of a video playlist.
 */
public class Video {
    private String title;
    private String description;
    private URL link;
    private URL image_url;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLinkString() {
        return link == null ? null : link.toString();
    }

    public URL getImage_url() {
        return image_url;
    }

    /**
     * Videos are equal by their values, so a video read again from the provider matches its tile.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Video && Arrays.equals(values(), ((Video) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }

    private Object[] values() {
        return new Object[]{title, description, getLinkString(), image_url == null ? null : image_url.toString()};
    }
}
