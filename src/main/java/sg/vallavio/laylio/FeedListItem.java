/*
 * Holds one card's data, meaning the parent feed's title, the item title, the description, and
 * image and link URLs, plus an expanded flag that the adapter toggles.
 */
package sg.vallavio.laylio;

import java.net.URL;

public class FeedListItem {
    private String feedListTitle;
    private String title;
    private String description;
    private URL image;
    private URL link;
    /**
     * The only mutable field; it starts false, so every new item shows collapsed.
     */
    private boolean isExpanded;

    public FeedListItem(String feedListTitle, String title, String description, URL image, URL link) {
        this.feedListTitle = feedListTitle;
        this.title = title;
        this.description = description;
        this.image = image;
        this.link = link;
    }

    public String getFeedListTitle() {
        return feedListTitle;
    }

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

    /**
     * Gives null rather than throwing when there is no image, and getLinkString below does the
     * same for the link.
     */
    public String getImageString() {

        if (image == null) {
            return null;
        }

        return image.toString();
    }

    public String getLinkString() {

        if (link == null) {
            return null;
        }

        return link.toString();
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }
}
