/*
 * Holds the data for one grid tile: id, optional image URL, optional text, and whether the tile
 * can be tapped. The three-argument constructor makes the tile clickable.
 */
package sg.vallavio.laylio;

import java.net.URL;

public class ContentListItem {
    private String id;
    private URL image;
    private String text;
    private boolean isItemClickable;

    public ContentListItem(String id, URL image, String text) {
        this(id, image, text, true);
    }

    public ContentListItem(String id, URL image, String text, boolean click) {
        this.id = id;
        this.image = image;
        this.text = text;
        this.isItemClickable = click;
    }

    public URL getImage() {
        return image;
    }

    /**
     * Returns null instead of throwing when the tile has no image.
     */
    public String getImageString() {
        if (image != null)
            return image.toString();
        return null;
    }

    public String getText() {
        return text;
    }

    public String getId() {
        return id;
    }

    public boolean isItemClickable() {
        return isItemClickable;
    }
}
