package sg.vallavio.laylio;

import android.content.Context;

/**
 * A row of the playlist detail list: its view type and how it fills its view holder.
 */
public interface PlaylistItemType {
    void handleViewHolder(Context context, PlaylistItemViewHolder holder);

    int getItemType();
}
