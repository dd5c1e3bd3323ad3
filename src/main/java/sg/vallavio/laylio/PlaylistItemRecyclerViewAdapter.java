/*
 * Drives the playlist detail list, which holds header and content row models. Each model's
 * getItemType picks the layout: 1 is the header, 2 is a content row wrapped in a ripple. The
 * model's handleViewHolder fills the views. The adapter reacts to no click itself.
 * onBindViewHolder attaches listeners that push events into four PublishSubjects, and callers
 * subscribe to them through the get...Obs methods. The ripple color is read only when a content
 * holder is created, so setRippleColor must come before those holders exist.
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

import com.balysv.materialripple.MaterialRippleLayout;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.Tuple2;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.laylio.common.ripplecolor.RippleColorTarget;

public class PlaylistItemRecyclerViewAdapter extends RecyclerView.Adapter<PlaylistItemViewHolder> implements RippleColorTarget {

    private final Context context;
    /**
     * The adapter owns this list; setItems copies new entries into it, so the caller's list is not
     * kept.
     */
    private final List<PlaylistItemType> items;
    /**
     * Created once in the constructor. A PublishSubject sends a click only to subscribers present
     * at that moment, with no replay.
     */
    private PublishSubject<PlaylistItemWithViewInfo> menuButtonClickSubject;
    private PublishSubject<PlaylistItem> downloadButtonClickSubject;
    private PublishSubject<PlaylistItemWithViewInfo> itemViewClickSubject;
    private PublishSubject<View> headerMenuButtonClickSubject;
    /**
     * Stays 0 until setRippleColor is called; holders created before a change keep the old color.
     */
    private int rippleColor;

    public PlaylistItemRecyclerViewAdapter(Context context) {
        this.context = context;
        this.menuButtonClickSubject = PublishSubject.create();
        this.downloadButtonClickSubject = PublishSubject.create();
        this.itemViewClickSubject = PublishSubject.create();
        this.headerMenuButtonClickSubject = PublishSubject.create();
        this.items = new ArrayList<>();
    }

    /**
     * Replaces all rows and rebinds every visible holder.
     */
    public void setItems(List<PlaylistItemType> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returned as an Observable, so callers see only the subscribing side.
     */
    public Observable<PlaylistItemWithViewInfo> getMenuButtonClickObs() {
        return menuButtonClickSubject;
    }

    public Observable<PlaylistItem> getDownloadButtonClickObs() {
        return downloadButtonClickSubject;
    }

    public Observable<PlaylistItemWithViewInfo> getItemViewClickObs() {
        return itemViewClickSubject;
    }

    public Observable<View> getHeaderMenuButtonClickObs() {
        return headerMenuButtonClickSubject;
    }

    @Override
    public int getItemViewType(int position) {
        // The model sets the view type: 1 for a header, 2 for a content row.
        return items.get(position).getItemType();
    }

    @Override
    public PlaylistItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(context).inflate(R.layout.playlist_detail_list_header_layout, parent, false);
                // The child views are looked up once here and kept in the holder, so binding needs
                // no further lookups.
                return new PlaylistDetailHeaderItemViewHolder(v, (ImageView) v.findViewById(R.id.playlist_detail_header_image),
                        (TextView) v.findViewById(R.id.playlist_detail_header_title),
                        (TextView) v.findViewById(R.id.playlist_detail_header_desc),
                        (ImageButton) v.findViewById(R.id.playlist_detail_header_menu_btn));
            case 2:
                v = LayoutInflater.from(context).inflate(R.layout.playlist_detail_list_content_item_layout, parent, false);

                // The wrapper becomes the holder's itemView and its whole-row click target, while
                // the child views are still found through v. The ripple lasts 100 ms at alpha
                // 0.26.
                MaterialRippleLayout layout = MaterialRippleLayout.on(v)
                        .rippleColor(rippleColor)
                        .rippleOverlay(true)
                        .rippleDuration(100)
                        .rippleAlpha(0.26f)
                        .create();

                return new PlaylistDetailContentItemViewHolder(layout, (ImageView) v.findViewById(R.id.playlist_detail_item_image),
                        (EqualizerView) v.findViewById(R.id.equalizer), (TextView) v.findViewById(R.id.playlist_detail_item_title),
                        (ImageButton) v.findViewById(R.id.menu_more_btn), (ImageButton) v.findViewById(R.id.menu_download_btn),
                        (ImageView) v.findViewById(R.id.menu_download_in_progress_img),
                        (ImageView) v.findViewById(R.id.menu_download_done_img),
                        (ProgressBar) v.findViewById(R.id.playlist_detail_item_progress_bar));
        }
        // Reached only for a view type other than 1 or 2.
        return null;
    }

    @Override
    public void onBindViewHolder(PlaylistItemViewHolder holder, int position) {
        PlaylistItemType playlistItemType = items.get(position);
        // The model fills the views first; the listeners below only add click handling.
        playlistItemType.handleViewHolder(context, holder);

        // The listeners are set again on every bind and replace those from the row this holder
        // last showed, so each click reports the tuple captured at this bind.
        if (holder instanceof PlaylistDetailContentItemViewHolder) {
            // This cast relies on content holders being created only for type-2 models, which are
            // PlaylistDetailContentItem.
            final Tuple2<String, PlaylistItem> playlistItemTuple =
                    ((PlaylistDetailContentItem)playlistItemType).getPlaylistItemTuple();
            final PlaylistDetailContentItemViewHolder itemHolder = (PlaylistDetailContentItemViewHolder) holder;
            itemHolder.getMenuButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuButtonClickSubject.onNext(new PlaylistItemWithViewInfo(view, playlistItemTuple.getA(),
                            playlistItemTuple.getB()));
                }
            });
            // Emits the entry, then switches the row to the in-progress look at once. The next
            // bind redraws it from the model's DownloadSign.
            itemHolder.getDownloadButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadButtonClickSubject.onNext(playlistItemTuple.getB());
                    itemHolder.getDownloadButton().setVisibility(View.GONE);
                    itemHolder.getDownloadButton().setVisibility(View.GONE);
                    itemHolder.getDownloadInProgressView().setVisibility(View.VISIBLE);
                    itemHolder.getDownloadDoneView().setVisibility(View.GONE);
                    itemHolder.getDownloadingProgressBar().setVisibility(View.VISIBLE);
                }
            });
            // itemView here is the ripple wrapper, so a tap anywhere on the row lands here.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemViewClickSubject.onNext(new PlaylistItemWithViewInfo(view, playlistItemTuple.getA(),
                            playlistItemTuple.getB()));
                }
            });
        }

        if (holder instanceof PlaylistDetailHeaderItemViewHolder) {
            PlaylistDetailHeaderItemViewHolder headerHolder = (PlaylistDetailHeaderItemViewHolder) holder;
            headerHolder.getOptionMenuBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Emits the button view itself, with no playlist data.
                    headerMenuButtonClickSubject.onNext(view);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void setRippleColor(int i) {
        rippleColor = i;
    }
}
