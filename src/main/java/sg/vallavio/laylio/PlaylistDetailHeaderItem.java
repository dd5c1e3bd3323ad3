/*
 * Describes the header row of the playlist detail list, holding a title, a description and an
 * image URL. handleViewHolder loads the image at the large square size and sets both texts.
 * getItemType returns 1, so the adapter inflates the header layout for it.
 */
package sg.vallavio.laylio;

import android.content.Context;

import com.squareup.picasso.Picasso;

import java.net.URL;

public class PlaylistDetailHeaderItem implements PlaylistItemType {

    private String title;
    private String desc;
    private URL imageUrl;

    public PlaylistDetailHeaderItem(String title, String desc, URL imageUrl) {
        this.title = title;
        this.desc = desc;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public URL getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns null when no URL was given, so the Picasso load below gets a null path instead of
     * this code calling toString on null.
     */
    public String getImageUrlString() {
        if (imageUrl == null)
            return null;
        return imageUrl.toString();
    }


    @Override
    public void handleViewHolder(Context context, PlaylistItemViewHolder holder) {
        PlaylistDetailHeaderItemViewHolder headerHolder = (PlaylistDetailHeaderItemViewHolder) holder;

        int bigImageSize = context.getResources().getInteger(R.integer.resized_square_img_big_dp);
        Picasso.get().load(getImageUrlString()).resize(bigImageSize, bigImageSize)
                .placeholder(R.drawable.generic_img_podcast).into(headerHolder.getImageView());

        headerHolder.getTitleTextView().setText(title);
        headerHolder.getDescTextView().setText(desc);
    }

    @Override
    public int getItemType() {
        // This value must match case 1 in the adapter's onCreateViewHolder.
        return 1;
    }

}
