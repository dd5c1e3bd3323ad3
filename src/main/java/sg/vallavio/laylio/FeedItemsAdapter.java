/*
 * Binds FeedListItems to card views in a list, reusing each card's child views through a holder
 * kept in the card's tag. getView inflates feed_items_cardview only when no view is offered for
 * reuse, then sets the title, description and image from the item at that position.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class FeedItemsAdapter extends ArrayAdapter<FeedListItem> {
    public FeedItemsAdapter(Context context) {
        // The resource id is 0 because getView inflates its own layout rather than using
        // ArrayAdapter's default one.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FeedListItem feedItem = getItem(position);
        FeedItemsViewHolder feedItemsViewHolder;

        // no recycled view yet, inflate a new one
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.feed_items_cardview, parent, false);
            ImageView itemImage = (ImageView) convertView.findViewById(R.id.feed_items_view_image);
            TextView titleLabel = (TextView) convertView.findViewById(R.id.lbl_feed_item_title);
            TextView dateLabel = (TextView) convertView.findViewById(R.id.lbl_feed_item_description);
            // The view held in dateLabel becomes the holder's description view and receives
            // getDescription().
            feedItemsViewHolder = new FeedItemsViewHolder(titleLabel, dateLabel, itemImage);
            // Keeping the holder in the tag lets later reuse skip the findViewById lookups.
            convertView.setTag(feedItemsViewHolder);
        }else{
            feedItemsViewHolder = (FeedItemsViewHolder)convertView.getTag();
        }

        feedItemsViewHolder.getTitleView().setText(feedItem.getTitle());
        feedItemsViewHolder.getDescriptionView().setText(feedItem.getDescription());

        String imageURL = feedItem.getImageString();
        // A null URL hides the image. Otherwise a placeholder shows while Picasso loads, and
        // VISIBLE is set again because a reused card may have been hidden for an earlier item with
        // no image.
        if(imageURL == null){
            feedItemsViewHolder.getImageView().setVisibility(View.GONE);
        }else{
            Picasso.get().load(imageURL)
                    .placeholder(R.drawable.generic_img_image)
                    .into(feedItemsViewHolder.getImageView());
            feedItemsViewHolder.getImageView().setVisibility(View.VISIBLE);
        }

        return convertView;
    }
    /**
     * Holds the three child views of one card so that binding needs no lookups.
     */
    private class FeedItemsViewHolder {
        private TextView titleView;
        private TextView descriptionView;
        private ImageView imageView;

        public FeedItemsViewHolder(TextView titleView, TextView descriptionView, ImageView imageView){
            this.titleView = titleView;
            this.descriptionView = descriptionView;
            this.imageView = imageView;
        }

        public TextView getTitleView(){
            return titleView;
        }

        public TextView getDescriptionView() {
            return descriptionView;
        }

        public ImageView getImageView() {
            return imageView;
        }
    }
}
