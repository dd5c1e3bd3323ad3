/*
 * Shows the items of one feed as expandable cards in a grid. onCreate reads the parent and item
 * ids from the arguments and builds the station and feed streams. onCreateView builds the adapter
 * over an empty list, and onResume needs both of these before it subscribes three streams. The
 * selected item and stations set the adapter's ripple colour, each emitted feed replaces the
 * adapter's items, and a card tap opens a web view for links whose path is non-empty.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.NonNullFilter;
import sg.vallavio.PairUp;
import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.news.Feed;
import sg.vallavio.config.news.FeedItem;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.SelectedItemHelper;

public class FeedsDetailFragment extends FragmentWithSubscriptions {

    private String parentId;
    private String itemId;

    private RecyclerView feedItemList;
    private FeedItemsCardViewAdapter adapter;
    private TextView categoryTitle;
    private AbstractTracker tracker;

    private Observable<Feed> feedsObservable;
    private Observable<List<Station>> stationsObservable;
    private SelectedItemHelper selectedItemHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TrackerFactory trackerFactory = new TrackerFactory();
        tracker = trackerFactory.getTracker(this.getContext());

        // Arguments are required here; FeedsDetailActivity sets both keys before adding this
        // fragment.
        parentId = getArguments().getString("selected_item_parent_id");
        itemId = getArguments().getString("selected_item");

        initObservables();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_details_fragment_layout, container, false);

        feedItemList = (RecyclerView) view.findViewById(R.id.feed_item_list);
        categoryTitle = (TextView) view.findViewById(R.id.category_lbl);

        // The adapter owns this empty list, and setItems later refills it in place.
        adapter = new FeedItemsCardViewAdapter(getContext(),
                                               new ArrayList<FeedListItem>(),
                                               R.layout.feed_items_cardview,
                                               R.id.img_feed_item_image,
                                               R.id.lbl_feed_item_title,
                                               R.id.lbl_feed_item_description,
                                               R.id.expand_content_btn,
                                               R.id.collapse_content_btn);

        //Display Content in GridLayout
        feedItemList.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
        // The column count comes from an integer resource, so it can differ by configuration.
        feedItemList.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.feed_items_columns)));
        // Tells the RecyclerView that its own size does not change with the adapter contents.
        feedItemList.setHasFixedSize(true);
        feedItemList.setAdapter(adapter);

        return view;
    }

    private void initObservables() {
        String contentAuthority = getResources().getString(R.string.contentprovider_authority);
        String productId = getResources().getString(R.string.product_id);

        // Stations are loaded for the product id and feed only the ripple-colour stream.
        stationsObservable = new StationsObservable(contentAuthority).selectByParentId(productId, getActivity(), getLoaderManager());

        // Loads the feeds under parentId and keeps only the one whose id equals itemId; when none
        // matches the map yields null, so a list without the item updates nothing.
        feedsObservable = new FeedsObservable(contentAuthority).selectByParentId(parentId, getActivity(), getLoaderManager())
                .map(new Func1<List<Feed>, Feed>() {
                    @Override
                    public Feed call(List<Feed> feeds) {
                        for (Feed feed : feeds) {
                            if (feed.getId().equals(itemId)) {
                                return feed;
                            }
                        }

                        return null;
                    }
                })
                .filter(new NonNullFilter());

        selectedItemHelper = new SelectedItemHelper(getContext(), productId, contentAuthority);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Delivered on the main thread before setRippleColor runs; only cards created after a
        // colour arrives use it.
        addSubscription(Observable.combineLatest(selectedItemHelper.getSelectedItemObservable(), stationsObservable, new PairUp())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));

        addSubscription(feedsObservable.subscribe(new CrashlyticsLoggingSubscriber<Feed>() {
            @Override
            public void onNext(Feed feed) {
                categoryTitle.setText(feed.getTitle());
                // Each emission builds new FeedListItem objects, so any cards the user expanded
                // show collapsed again.
                adapter.setItems(feedToFeedListItems(feed));
            }
        }));

        addSubscription(adapter.getItemClickObservable().subscribe(new CrashlyticsLoggingSubscriber<FeedListItem>() {
            @Override
            public void onNext(FeedListItem item) {
                // Both the link and a non-empty parsed path are required; a link with an empty
                // path is ignored and nothing is tracked.
                if (item.getLink() != null && !Uri.parse(item.getLinkString()).getPath().isEmpty()) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    // The link is passed as a string together with a flag asking for a share
                    // button.
                    intent.putExtra("selected_item", item.getLink().toString());
                    intent.putExtra("use_share_button", true);
                    startActivity(intent);

                    //tracking
                    tracker.trackFeedItemTapped(item.getTitle());
                }
            }
        }));
    }

    /**
     * Maps each FeedItem to one card that carries the feed's title. The description is reduced to
     * text, and the image is the item's own, or else the first image in its description resolved
     * against the feed link.
     */
    public List<FeedListItem> feedToFeedListItems(Feed feed) {
        List<FeedListItem> feedListItems = new ArrayList<>();

        for (FeedItem item : feed.getItems()) {
            if (item.getImage() != null) {
                feedListItems.add(new FeedListItem(feed.getTitle(), item.getTitle(), extractTextFromHtml(item.getDescription()), item.getImage(), item.getLink()));
            }
            else {
                feedListItems.add(new FeedListItem(feed.getTitle(), item.getTitle(), extractTextFromHtml(item.getDescription()), extractImageUrlFromHtml(feed.getLink(), item.getDescription()), item.getLink()));
            }
        }

        return feedListItems;
    }

    /**
     * Takes the first img element that has a src and tries it as an absolute URL, then relative to
     * base. For example, a src of "/pics/a.png" resolves against the base's host. A relative src
     * with a null base also fails, and null is returned.
     */
    public URL extractImageUrlFromHtml(URL base, String html) {
        if (html == null) {
            return null;
        }

        Document doc = Jsoup.parse(html);

        Elements imgs = doc.select("img[src]");

        if (imgs.isEmpty()) {
            return null;
        }

        String src = imgs.get(0).attr("src");


        URL result;

        try {
            result = new URL(src);
        } catch (MalformedURLException e) {
            try {
                result = new URL(base, src);
            } catch (MalformedURLException e1) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Parses with Jsoup only when the string contains something tag-like, matched across newlines
     * by DOTALL. For example, "<p>Hi</p>" becomes "Hi", while "a < b" has no closing bracket and
     * is returned unchanged.
     */
    public String extractTextFromHtml(String html) {
        if (html == null) {
            return null;
        }

        Pattern pattern = Pattern.compile(".*<[^>]+>.*", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(html);
        if (matcher.matches()) {
            Document doc = Jsoup.parse(html);
            return doc.text();
        }
        else {
            return html;
        }
    }
}
