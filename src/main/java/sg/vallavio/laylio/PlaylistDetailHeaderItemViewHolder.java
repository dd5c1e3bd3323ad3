package sg.vallavio.laylio;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The header row of a playlist: cover, title, description and its menu button.
 */
public class PlaylistDetailHeaderItemViewHolder extends PlaylistItemViewHolder {
    private final ImageView imageView;
    private final TextView titleTextView;
    private final TextView descTextView;
    private final ImageButton optionMenuBtn;

    public PlaylistDetailHeaderItemViewHolder(View itemView, ImageView imageView, TextView titleTextView,
                                              TextView descTextView, ImageButton optionMenuBtn) {
        super(itemView);
        this.imageView = imageView;
        this.titleTextView = titleTextView;
        this.descTextView = descTextView;
        this.optionMenuBtn = optionMenuBtn;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getDescTextView() {
        return descTextView;
    }

    public ImageButton getOptionMenuBtn() {
        return optionMenuBtn;
    }
}
