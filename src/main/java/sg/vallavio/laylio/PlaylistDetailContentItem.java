/*
 * Describes one playlist entry as a row in the detail list, with its artwork, its title, whether
 * it is playing and its download state. The adapter calls handleViewHolder when it binds the row.
 * That method loads the artwork, sets the title, swaps the artwork for an animated equalizer while
 * the entry plays, and shows one of three download indicators. getItemType returns 2, and the
 * adapter uses that value to choose the content layout and holder.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.view.View;

import com.squareup.picasso.Picasso;

import sg.vallavio.Tuple2;
import sg.vallavio.config.playlists.PlaylistItem;

public class PlaylistDetailContentItem implements PlaylistItemType {

    /**
     * getB is the entry that is drawn; the adapter sends getA, a string, along with getB in menu
     * and row click events.
     */
    private Tuple2<String, PlaylistItem> playlistItemTuple;
    private boolean isPlaying;
    /**
     * A NOT_DOWNLOAD or IN_PROGRESS value picks its own indicator, and any other value, null
     * included, shows the done mark.
     */
    private DownloadSign sign;

    public PlaylistDetailContentItem(Tuple2<String, PlaylistItem> playlistItemTuple, boolean isPlaying,
                                     DownloadSign sign) {
        this.playlistItemTuple = playlistItemTuple;
        this.isPlaying = isPlaying;
        this.sign = sign;
    }

    public Tuple2<String, PlaylistItem> getPlaylistItemTuple() {
        return playlistItemTuple;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public DownloadSign getDownloadSign() {
        return sign;
    }

    @Override
    public void handleViewHolder(Context context, PlaylistItemViewHolder holder) {
        // The cast holds because the adapter builds this holder type only for view type 2; a
        // holder of another type would throw ClassCastException.
        PlaylistDetailContentItemViewHolder contentHolder = (PlaylistDetailContentItemViewHolder) holder;

        PlaylistItem playlistItem = playlistItemTuple.getB();
        // The same resource value is used for width and height, so the artwork is resized to a
        // square.
        int smallImageSize = context.getResources().getInteger(R.integer.resized_square_img_small_dp);
        Picasso.get().load(playlistItem.getImageUrlString()).resize(smallImageSize, smallImageSize)
                .placeholder(R.drawable.generic_img_podcast).into(contentHolder.getImageView());

        contentHolder.getTitleTextView().setText(playlistItem.getTitle());

        // Both branches set both views, because a recycled holder may still show the state of the
        // last row bound to it.
        if (isPlaying) {
            contentHolder.getImageView().setVisibility(View.GONE);
            contentHolder.getEqualizerView().setVisibility(View.VISIBLE);
            contentHolder.getEqualizerView().animateBars();
        } else {
            contentHolder.getEqualizerView().setVisibility(View.GONE);
            contentHolder.getImageView().setVisibility(View.VISIBLE);
            // Stops the animation a recycled holder may have kept from an earlier playing row.
            contentHolder.getEqualizerView().stopBars();
        }

        // Each branch sets all four views, so a reused holder shows only this state; IN_PROGRESS
        // shows both the in-progress image and the progress bar.
        if (sign == DownloadSign.NOT_DOWNLOAD) {
            contentHolder.getDownloadButton().setVisibility(View.VISIBLE);
            contentHolder.getDownloadInProgressView().setVisibility(View.GONE);
            contentHolder.getDownloadDoneView().setVisibility(View.GONE);
            contentHolder.getDownloadingProgressBar().setVisibility(View.GONE);
        } else if (sign == DownloadSign.IN_PROGRESS) {
            contentHolder.getDownloadButton().setVisibility(View.GONE);
            contentHolder.getDownloadInProgressView().setVisibility(View.VISIBLE);
            contentHolder.getDownloadDoneView().setVisibility(View.GONE);
            contentHolder.getDownloadingProgressBar().setVisibility(View.VISIBLE);
        } else {
            contentHolder.getDownloadButton().setVisibility(View.GONE);
            contentHolder.getDownloadInProgressView().setVisibility(View.GONE);
            contentHolder.getDownloadDoneView().setVisibility(View.VISIBLE);
            contentHolder.getDownloadingProgressBar().setVisibility(View.GONE);
        }
    }

    /**
     * This value must match case 2 in the adapter's onCreateViewHolder.
     */
    @Override
    public int getItemType() {
        return 2;
    }

}
