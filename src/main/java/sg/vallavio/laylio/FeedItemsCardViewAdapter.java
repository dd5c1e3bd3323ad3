/*
 * Adapts a list of FeedListItem objects to cards built from a layout resource and child view ids
 * supplied by the constructor. onCreateViewHolder inflates that layout, finds its child views and
 * wraps the card in a ripple layout tinted with the current rippleColor. onBindViewHolder fills in
 * the text and image and shows the description only while the item is expanded. It also wires
 * three clicks: a card tap is published on itemClickSubject, and the expand and collapse buttons
 * flip the item's flag and refresh the row. setItems refills the list given to the constructor in
 * place, so the caller and the adapter share that list object.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.laylio.common.ripplecolor.RippleColorTarget;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

public class FeedItemsCardViewAdapter extends RecyclerView.Adapter<FeedItemsViewHolder> implements RippleColorTarget {

    private Context context;
    private List<FeedListItem> items;
    /**
     * Layout resource inflated once per holder; the ints that follow are view ids looked up inside
     * that inflated layout.
     */
    private int view;
    private int feedImage;
    private int feedTitle;
    private int feedDescription;
    private int expandBtn;
    private int collapseBtn;
    /**
     * Read only in onCreateViewHolder, so a colour set later affects only holders created after
     * it; it is 0 until setRippleColor runs.
     */
    private int rippleColor;

    /**
     * A PublishSubject does not replay, so a subscriber sees only taps made after it subscribes.
     */
    private PublishSubject<FeedListItem> itemClickSubject;
    private AbstractTracker tracker;

    public FeedItemsCardViewAdapter(Context context,
                                    List<FeedListItem> items,
                                    int view,
                                    int feedImage,
                                    int feedTitle,
                                    int feedDescription,
                                    int expandBtn,
                                    int collapseBtn) {

        this.context = context;
        this.view = view;
        this.items = items;
        this.feedImage = feedImage;
        this.feedTitle = feedTitle;
        this.feedDescription = feedDescription;
        this.expandBtn = expandBtn;
        this.collapseBtn = collapseBtn;

        this.itemClickSubject = PublishSubject.create();
        // Used only by the expand button, which reports both an expand event and a detail event.
        tracker = new TrackerFactory().getTracker(context);
    }

    public Observable<FeedListItem> getItemClickObservable() {
        return itemClickSubject;
    }

    @Override
    public FeedItemsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(context).inflate(view, viewGroup, false);

        ImageView imageView = (ImageView) v.findViewById(feedImage);
        TextView title = (TextView) v.findViewById(feedTitle);
        TextView description = (TextView) v.findViewById(feedDescription);
        ImageButton expandButton = (ImageButton) v.findViewById(expandBtn);
        ImageButton collapseButton = (ImageButton) v.findViewById(collapseBtn);

        // The ripple layout wraps the inflated card and becomes the holder's itemView, so the card
        // click listener set in onBindViewHolder lands on this wrapper; alpha 0.26 and 100 ms
        // duration are fixed here.
        MaterialRippleLayout rippleLayout = MaterialRippleLayout.on(v)
                .rippleOverlay(true)
                .rippleColor(rippleColor)
                .rippleAlpha(0.26f)
                .rippleDuration(100)
                .create();

        FeedItemsViewHolder holder = new FeedItemsViewHolder(rippleLayout,
                                                             title,
                                                             description,
                                                             imageView,
                                                             expandButton,
                                                             collapseButton);

        return holder;
    }

    @Override
    public void onBindViewHolder(final FeedItemsViewHolder feedItemsViewHolder, final int i) {

        // Captured as final so the expand and collapse listeners change the flag on this exact
        // item object.
        final FeedListItem item = items.get(i);

        feedItemsViewHolder.getTitleView().setText(item.getTitle());

        feedItemsViewHolder.getDescriptionView().setText(item.getDescription());

        // Views are recycled, so both branches set the image's visibility.
        if (item.getImage() != null) {
            feedItemsViewHolder.getImageView().setVisibility(View.VISIBLE);
            // getImageString is non-null here because getImage was checked just above.
            Picasso.get()
                    .load(item.getImageString())
                    .into(feedItemsViewHolder.getImageView());
        }
        else {
            feedItemsViewHolder.getImageView().setVisibility(View.GONE);
        }

        // The expanded state lives on the FeedListItem rather than the holder, so a recycled view
        // picks up the right state on every bind.
        if (item.isExpanded()) {
            feedItemsViewHolder.getDescriptionView().setVisibility(View.VISIBLE);
            feedItemsViewHolder.getExpandButton().setVisibility(View.GONE);
            feedItemsViewHolder.getCollapseButton().setVisibility(View.VISIBLE);
        }
        else {
            feedItemsViewHolder.getDescriptionView().setVisibility(View.GONE);
            feedItemsViewHolder.getExpandButton().setVisibility(View.VISIBLE);
            feedItemsViewHolder.getCollapseButton().setVisibility(View.GONE);
        }

        feedItemsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks the item up at click time using the position captured at bind; after
                // setItems, notifyDataSetChanged rebinds rows so the position matches the new
                // list.
                itemClickSubject.onNext(items.get(i));
            }
        });

        feedItemsViewHolder.getExpandButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.setIsExpanded(true);
                feedItemsViewHolder.getExpandButton().setVisibility(View.GONE);
                feedItemsViewHolder.getCollapseButton().setVisibility(View.VISIBLE);
                feedItemsViewHolder.getDescriptionView().setVisibility(View.VISIBLE);
                // Rebinding the row reapplies the same visibilities from the flag just set, so the
                // direct view changes above and the rebind agree.
                notifyItemChanged(i);

                //tracking
                tracker.trackFeedItemExpanded(item.getTitle());
                // The last two arguments are fixed single-space strings.
                tracker.trackFeedItemsDetail(item.getFeedListTitle(), item.getTitle()," "," ");
            }
        });

        feedItemsViewHolder.getCollapseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.setIsExpanded(false);
                feedItemsViewHolder.getExpandButton().setVisibility(View.VISIBLE);
                feedItemsViewHolder.getCollapseButton().setVisibility(View.GONE);
                feedItemsViewHolder.getDescriptionView().setVisibility(View.GONE);
                // Collapse sets the flag and refreshes the row but reports nothing to the tracker.
                notifyItemChanged(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears and refills the list received in the constructor instead of replacing the reference,
     * so that list must support clear and addAll.
     */
    public void setItems(List<FeedListItem> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public void setRippleColor(int rippleColor) {
        // Existing holders keep the ripple colour they were built with; only holders created later
        // use this value.
        this.rippleColor = rippleColor;
    }
}
