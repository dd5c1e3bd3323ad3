package sg.vallavio.config.news;

import java.net.URL;
import java.util.List;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;

/**
 * A news feed with its articles and the categories it is listed under.
 */
public class Feed implements Identifiable, Validatable {
    private String id;
    private String title;
    private URL link;
    private String[] categories;
    private FeedImage feedImage;
    private List<Image> images;
    private List<FeedItem> items;

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public URL getLink() {
        return link;
    }

    public String[] getCategories() {
        return categories;
    }

    public FeedImage getFeedImage() {
        return feedImage;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<FeedItem> getItems() {
        return items;
    }

    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty() && title != null && categories != null && images != null && items != null;
    }
}
