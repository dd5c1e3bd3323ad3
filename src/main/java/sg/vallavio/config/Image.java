package sg.vallavio.config;

import java.io.Serializable;
import java.net.URL;

/**
 * An image of known size at a URL.
 */
public class Image implements Serializable {
    private URL url;
    private int width;
    private int height;

    public URL getUrl() {
        return url;
    }

    public String getUrlString() {
        return url == null ? null : url.toString();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Image image = (Image) o;
        return width == image.width && height == image.height
                && (url != null ? url.toString().equals(image.getUrlString()) : image.url == null);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * (url != null ? url.toString().hashCode() : 0) + width) + height;
    }
}
