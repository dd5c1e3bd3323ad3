/*
 * Shows downloaded and downloading podcast episodes in a RecyclerView and reports row actions as
 * streams. Each row shows the title and image. While the item is playing, the image is swapped for
 * an animated equalizer. Downloaded items show a remove button, and any other download sign shows
 * progress indicators. A remove tap is emitted and the row is dropped from the adapter's own list
 * at once. A more-button tap is emitted together with the tapped view.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.Tuple2;

public class DownloadedPodcastListAdapter extends RecyclerView.Adapter<DownloadedPodcastListItemViewHolder> {

    private Context context;
    /**
     * Owned by the adapter: setData copies entries into this list, so the caller's list is never
     * aliased or changed.
     */
    private List<DownloadedPodcastsListItem> items = new ArrayList<DownloadedPodcastsListItem>();
    /**
     * Both subjects are PublishSubjects with no replay, so only subscribers present at the time of
     * a tap receive it.
     */
    private PublishSubject<DownloadedPodcastsListItem> removeButtonClickSubject;
    private PublishSubject<Tuple2<DownloadedPodcastsListItem, View>> moreActionButtonClickSubject;

    public DownloadedPodcastListAdapter(Context context) {
        this.context = context;
        removeButtonClickSubject = PublishSubject.create();
        moreActionButtonClickSubject = PublishSubject.create();
    }

    public Observable<DownloadedPodcastsListItem> getRemoveButtonClickObs(){
        return removeButtonClickSubject;
    }

    public Observable<Tuple2<DownloadedPodcastsListItem, View>> getMoreActionButtonClickObs(){
        return moreActionButtonClickSubject;
    }

    @Override
    public DownloadedPodcastListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's.
        View v = LayoutInflater.from(context).inflate(R.layout.downloaded_podcasts_list_item_view, parent, false);
        ImageView imageView = (ImageView) v.findViewById(R.id.downloaded_podcast_image);
        EqualizerView equalizerView = (EqualizerView) v.findViewById(R.id.equalizer);
        TextView titleLbl = (TextView) v.findViewById(R.id.downloaded_podcast_title);
        ImageButton removeDownloadedBtn = (ImageButton) v.findViewById(R.id.remove_downloaded_btn);
        ImageView downloadInProgressImg = (ImageView) v.findViewById(R.id.download_in_progress_img);
        ProgressBar downloadingProgressBar = (ProgressBar) v.findViewById(R.id.download_item_progress_bar);
        ImageButton moreActionMenu = (ImageButton) v.findViewById(R.id.downloaded_menu_more_btn);
        return new DownloadedPodcastListItemViewHolder(v, imageView, equalizerView, titleLbl,
                removeDownloadedBtn, downloadInProgressImg, downloadingProgressBar, moreActionMenu);
    }

    @Override
    public void onBindViewHolder(DownloadedPodcastListItemViewHolder holder, final int position) {
        final DownloadedPodcastsListItem item = items.get(position);
        holder.getTitleLbl().setText(item.getPlaylistItem().getTitle());
        Picasso.get().load(item.getPlaylistItem().getImageUrlString()).placeholder(R.drawable.generic_img_image).into(holder.getImageView());
        // Both branches set both views because recycled holders may still show the previous item's
        // state; non-playing rows also stop the bar animation.
        if(item.isPlaying()){
            holder.getImageView().setVisibility(View.GONE);
            holder.getEqualizerView().setVisibility(View.VISIBLE);
            holder.getEqualizerView().animateBars();
        }
        else{
            holder.getEqualizerView().setVisibility(View.GONE);
            holder.getImageView().setVisibility(View.VISIBLE);
            holder.getEqualizerView().stopBars();
        }

        // Any sign other than DOWNLOADED is treated as still downloading, which shows the progress
        // image and bar.
        if(item.getDownloadSign() == DownloadSign.DOWNLOADED){
            holder.getRemoveDownloadedBtn().setVisibility(View.VISIBLE);
            holder.getDownloadInProgressImg().setVisibility(View.GONE);
            holder.getDownloadingProgressBar().setVisibility(View.GONE);
        }
        else{
            holder.getRemoveDownloadedBtn().setVisibility(View.GONE);
            holder.getDownloadInProgressImg().setVisibility(View.VISIBLE);
            holder.getDownloadingProgressBar().setVisibility(View.VISIBLE);
        }

        // The listener captures the item itself, not the position, so it still refers to the right
        // entry after earlier rows are removed.
        holder.getRemoveDownloadedBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // indexOf uses equals; if the item has left the list, for example after setData,
                // the tap does nothing and emits no event.
                int index = items.indexOf(item);
                if (index < 0) {
                    return;
                }
                // The event is emitted before the local list changes, so subscribers see the list
                // still containing the item.
                removeButtonClickSubject.onNext(item);
                // The item's current index is looked up, so the right entry goes even if positions
                // have shifted. That index is then used to animate.
                items.remove(index);
                notifyItemRemoved(index);
                // For example, with five items and index 1 removed, four remain and rows 1 to 3
                // are rebound.
                notifyItemRangeChanged(index, items.size() - index);
            }
        });

        holder.getMoreActionMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emits the item paired with the clicked button view.
                moreActionButtonClickSubject.onNext(new Tuple2<DownloadedPodcastsListItem, View>(item, view));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces all rows and redraws the whole list.
     */
    public void setData(List<DownloadedPodcastsListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
