package sg.vallavio.laylio;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

/**
 * One episode row of a playlist, with its play state and download views.
 */
public class PlaylistDetailContentItemViewHolder extends PlaylistItemViewHolder {
    private final ImageView imageView;
    private final EqualizerView equalizerView;
    private final TextView titleTextView;
    private final ImageButton menuButton;
    private final ImageButton downloadButton;
    private final ImageView downloadInProgressView;
    private final ImageView downloadDoneView;
    private final ProgressBar downloadingProgressBar;

    public PlaylistDetailContentItemViewHolder(View itemView, ImageView imageView, EqualizerView equalizerView,
                                               TextView titleTextView, ImageButton menuButton,
                                               ImageButton downloadButton, ImageView downloadInProgressView,
                                               ImageView downloadDoneView, ProgressBar downloadingProgressBar) {
        super(itemView);
        this.imageView = imageView;
        this.equalizerView = equalizerView;
        this.titleTextView = titleTextView;
        this.menuButton = menuButton;
        this.downloadButton = downloadButton;
        this.downloadInProgressView = downloadInProgressView;
        this.downloadDoneView = downloadDoneView;
        this.downloadingProgressBar = downloadingProgressBar;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public EqualizerView getEqualizerView() {
        return equalizerView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageButton getMenuButton() {
        return menuButton;
    }

    public ImageButton getDownloadButton() {
        return downloadButton;
    }

    public ImageView getDownloadInProgressView() {
        return downloadInProgressView;
    }

    public ImageView getDownloadDoneView() {
        return downloadDoneView;
    }

    public ProgressBar getDownloadingProgressBar() {
        return downloadingProgressBar;
    }
}
