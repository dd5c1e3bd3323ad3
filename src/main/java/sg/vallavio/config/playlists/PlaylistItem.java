package sg.vallavio.config.playlists;

import java.io.Serializable;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.UUID;

import sg.vallavio.config.Validatable;

/**
 * One podcast episode of a playlist. It crosses the service's AIDL Java-serialised.
 */
public class PlaylistItem implements Serializable, Validatable {
    private String title;
    private URL url;
    private URL image;

    public String getTitle() {
        return title;
    }

    public URL getUrl() {
        return url;
    }

    public String getUrlString() {
        return url == null ? null : url.toString();
    }

    /**
     * A stable id derived from the episode's URL, under which its download is kept.
     */
    public String getUrlStringUUID() {
        return UUID.nameUUIDFromBytes(getUrlString().getBytes(Charset.forName("UTF-8"))).toString();
    }

    public URL getImage() {
        return image;
    }

    public String getImageUrlString() {
        return image == null ? null : image.toString();
    }

    @Override
    public boolean isValid() {
        return url != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlaylistItem item = (PlaylistItem) o;
        return (title != null ? title.equals(item.title) : item.title == null)
                && (url != null ? url.toString().equals(item.getUrlString()) : item.url == null)
                && (image != null ? image.toString().equals(item.getImageUrlString()) : item.image == null);
    }

    @Override
    public int hashCode() {
        return 31 * (title != null ? title.hashCode() : 0) + (url != null ? url.toString().hashCode() : 0);
    }
}
