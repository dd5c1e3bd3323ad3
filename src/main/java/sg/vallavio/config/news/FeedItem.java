package sg.vallavio.config.news;

import java.net.URL;

/**
 * One article of a news feed; its description may hold HTML.
 */
public class FeedItem {
    private String title;
    private String description;
    private URL image;
    private URL link;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public URL getImage() {
        return image;
    }

    public URL getLink() {
        return link;
    }

    public String getLinkString() {
        return link == null ? null : link.toString();
    }
}
