package sg.vallavio.laylio;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the playlist detail rows' view holders.
 */
public abstract class PlaylistItemViewHolder extends RecyclerView.ViewHolder {
    public PlaylistItemViewHolder(View itemView) {
        super(itemView);
    }
}
