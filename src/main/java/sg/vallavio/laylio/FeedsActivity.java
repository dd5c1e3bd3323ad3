/*
 * Shows every feed as a tabbed landing screen with one tab per category. onCreate builds a feed
 * stream from the content provider authority, delivers it on the main thread, and reports a screen
 * open only when the launching intent marks tier 1. onResume derives the selected feed id from the
 * tab's id list and the pager index, then tracks a detail view whenever that id or the feed data
 * changes. groupContentByCategory turns the flat feed list into TabContent entries, with feeds
 * that have no category collected under a label of their own.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import sg.vallavio.NonNullFilter;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.news.Feed;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

public class FeedsActivity extends CategorizedContentLandingActivity<Feed> {

    /**
     * Kept in a field because getContentObservable hands out this same instance and onResume
     * combines it with the selection stream.
     */
    private Observable<Map<String, List<Feed>>> feedsObservable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String contentAuthority = getResources().getString(R.string.contentprovider_authority);

        feedsObservable = new FeedsObservable(contentAuthority).create(this, getSupportLoaderManager())
                                                               .observeOn(AndroidSchedulers.mainThread());

        // tracker
        int tier = getIntent().getIntExtra("tier_of_a_task", 2);
        if (tier == 1) {
            TrackerFactory trackerFactory = new TrackerFactory();
            AbstractTracker tracker = trackerFactory.getTracker(this);

            tracker.trackFeedOpenScreen();
        }
    }

    @Override
    protected ContentTabFragment getContentTabFragment() {
        return new FeedsContentTabFragment();
    }

    @Override
    protected Observable<Map<String, List<Feed>>> getContentObservable() {
        return feedsObservable;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pairs the latest id list with the latest pager index and maps each pair to the id at
        // that index; distinctUntilChanged stops a repeated selection from being tracked twice.
        Observable<String> selectedFeedIdObservable = Observable.combineLatest(getItemIdsObs(), getViewPagerIndexObs(), new PairUp())
                                                              .map(new Func1<Tuple2<List<String>, Integer>, String>() {
                                                                  @Override
                                                                  public String call(Tuple2<List<String>, Integer> pair) {
                                                                      List<String> a = pair.getA();
                                                                      int b = pair.getB();

                                                                      // An index past the end of the list yields null, so
                                                                      // with ids [a, b] and index 2 the result is null.
                                                                      return (a.size() > b ? a.get(b) : null);
                                                                  }
                                                              })
                                                              .distinctUntilChanged()
                                                              .filter(new NonNullFilter());

        // combineLatest emits when either source emits, so a reload of the feed data re-tracks the
        // currently selected feed as well.
        addSubscriptions(Observable.combineLatest(feedsObservable, selectedFeedIdObservable, new PairUp())
                                        .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Map<String, List<Feed>>, String>>() {
                                            @Override
                                            public void onNext(Tuple2<Map<String, List<Feed>>, String> pair) {
                                                Map<String, List<Feed>> feedMap = pair.getA();
                                                String selectedFeedId = pair.getB();

                                                // Nothing is tracked when the map has no entry for
                                                // this activity's item id; each feed whose id
                                                // matches is tracked, so duplicate ids give
                                                // duplicate events.
                                                if (feedMap.containsKey(getItemId())) {
                                                    for (Feed feed : feedMap.get(getItemId())) {
                                                        if (feed.getId().equals(selectedFeedId)) {
                                                            getTracker().trackFeedsDetailView(feed.getTitle(), feed.getId()," ");
                                                        }
                                                    }
                                                }
                                            }
                                        }));
    }

    @Override
    protected List<TabContent> groupContentByCategory(List<Feed> feedList) {
        // LinkedHashMap keeps categories in the order they are first seen, so tab order follows
        // feed order.
        Map<String, List<Feed>> feedCategoryMap = new LinkedHashMap<>();
        List<Feed> uncategorisedFeedList = new ArrayList<>();

        for (Feed feed : feedList) {
            // A feed with several categories is added to each of them and appears in several tabs.
            String[] feedCats = getCategoriesForItem(feed);

            for (String cat : feedCats) {
                addContentForCategory(feedCategoryMap, cat, feed);
            }

            // An empty category array marks the feed as uncategorised.
            if (getCategoriesForItem(feed).length == 0) {
                uncategorisedFeedList.add(feed);
            }
        }

        // Uncategorised feeds are added after all real categories, so their tab comes last unless
        // a real category has the same name. For example, feeds A[news], B[] and C[sports] give
        // tabs news [A], sports [C], then the uncategorised label [B].
        for (Feed uncategorisedFeed : uncategorisedFeedList) {
            addContentForCategory(feedCategoryMap, getResources().getString(R.string.uncategorised_label), uncategorisedFeed);
        }

        List<TabContent> tabContentList = new ArrayList<>();

        for (Map.Entry<String, List<Feed>> feedCategory : feedCategoryMap.entrySet()) {
            ArrayList<String> feedIdList = new ArrayList<>();

            for (Feed feed : feedCategory.getValue()) {
                feedIdList.add(feed.getId());
            }

            // Each tab carries only feed ids, in the order the feeds were added to that category.
            tabContentList.add(new TabContent(feedCategory.getKey(), feedIdList));
        }

        return tabContentList;
    }

    /**
     * Creates a category's list on first use, so later feeds in the same category append to it.
     */
    private void addContentForCategory(Map<String, List<Feed>> feedCategoryMap, String cat, Feed feed) {
        if (!feedCategoryMap.containsKey(cat)) {
            feedCategoryMap.put(cat, new ArrayList<Feed>());
        }

        feedCategoryMap.get(cat).add(feed);
    }

    @Override
    protected String getContentTitle() {
        return getResources().getString(R.string.feeds_label);
    }

    @Override
    protected String[] getCategoriesForItem(Feed item) {
        return item.getCategories();
    }

    @Override
    protected Fragment getDetailFragment() {
        return new FeedsDetailFragment();
    }

    @Override
    public boolean centerContentInside() {
        return false;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.contentlist_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.contentlist_title;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }
}
