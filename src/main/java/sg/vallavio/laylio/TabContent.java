package sg.vallavio.laylio;

import java.util.ArrayList;

/**
 * One tab of a categorised screen: the category title and the ids of the items under it.
 */
public class TabContent {
    private final String title;
    private final ArrayList<String> itemIds;

    public TabContent(String title, ArrayList<String> itemIds) {
        this.title = title;
        this.itemIds = itemIds;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getItemIds() {
        return itemIds;
    }
}
