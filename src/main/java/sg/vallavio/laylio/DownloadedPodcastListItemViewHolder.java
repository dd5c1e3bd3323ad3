package sg.vallavio.laylio;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

/**
 * The views of one downloaded podcast row.
 */
public class DownloadedPodcastListItemViewHolder extends RecyclerView.ViewHolder {
    private final ImageView imageView;
    private final EqualizerView equalizerView;
    private final TextView titleLbl;
    private final ImageButton removeDownloadedBtn;
    private final ImageView downloadInProgressImg;
    private final ProgressBar downloadingProgressBar;
    private final ImageButton moreActionMenu;

    public DownloadedPodcastListItemViewHolder(View itemView, ImageView imageView, EqualizerView equalizerView,
                                               TextView titleLbl, ImageButton removeDownloadedBtn,
                                               ImageView downloadInProgressImg, ProgressBar downloadingProgressBar,
                                               ImageButton moreActionMenu) {
        super(itemView);
        this.imageView = imageView;
        this.equalizerView = equalizerView;
        this.titleLbl = titleLbl;
        this.removeDownloadedBtn = removeDownloadedBtn;
        this.downloadInProgressImg = downloadInProgressImg;
        this.downloadingProgressBar = downloadingProgressBar;
        this.moreActionMenu = moreActionMenu;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public EqualizerView getEqualizerView() {
        return equalizerView;
    }

    public TextView getTitleLbl() {
        return titleLbl;
    }

    public ImageButton getRemoveDownloadedBtn() {
        return removeDownloadedBtn;
    }

    public ImageView getDownloadInProgressImg() {
        return downloadInProgressImg;
    }

    public ProgressBar getDownloadingProgressBar() {
        return downloadingProgressBar;
    }

    public ImageButton getMoreActionMenu() {
        return moreActionMenu;
    }
}
