package sg.vallavio.laylio;

/**
 * An item of a list that mixes kinds of rows; the type picks the row's view holder. Items that
 * open a detail screen have an id, the others none.
 */
public interface RecyclerViewItem {
    int getRecyclerViewItemType();

    String getId();
}
