package sg.vallavio.laylio;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one expandable feed item card.
 */
public class FeedItemsViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    private final TextView descriptionView;
    private final ImageView imageView;
    private final ImageButton expandButton;
    private final ImageButton collapseButton;

    public FeedItemsViewHolder(View itemView, TextView titleView, TextView descriptionView, ImageView imageView,
                               ImageButton expandButton, ImageButton collapseButton) {
        super(itemView);
        this.titleView = titleView;
        this.descriptionView = descriptionView;
        this.imageView = imageView;
        this.expandButton = expandButton;
        this.collapseButton = collapseButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ImageButton getExpandButton() {
        return expandButton;
    }

    public ImageButton getCollapseButton() {
        return collapseButton;
    }
}
