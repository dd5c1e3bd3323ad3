/*
 * Supplies one category tab of the feeds screen. It loads every feed, keeps only the feeds whose
 * id appears in the selected category's id list, turns each into a ContentListItem with an image
 * picked by ImageSelector, opens FeedsDetailActivity for details and reports detail views to a
 * tracker.
 */
package sg.vallavio.laylio;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.news.Feed;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.laylio.tracking.TrackerFactory;

public class FeedsContentTabFragment extends ContentTabFragment<Feed> {

    @Override
    protected Intent getDetailIntent() {
        return new Intent(getActivity(), FeedsDetailActivity.class);
    }

    @Override
    protected void updateTracker(String title, String id) {
        // A new tracker is obtained from the factory on every call; the third argument is a fixed
        // single space.
        new TrackerFactory().getTracker(getContext()).trackFeedsDetailView(title, id," ");
    }

    @Override
    protected Observable<Map<String, List<Feed>>> getContentObservable() {
        return new FeedsObservable(getString(R.string.contentprovider_authority))
                .create(getContext(), getLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected ContentListItem toContentListItem(Feed item) {
        // The image URL comes from ImageSelector, given the feed's image list, the fixed values 4
        // and 1, and the feed's own image.
        return new ContentListItem(item.getId(), ImageSelector.getFeedDisplayImageURL(item.getImages()
                                                                                              , 4
                                                                                              , 1
                                                                                              , item.getFeedImage())
                                                    , item.getTitle());
    }

    @Override
    protected List<Feed> filterContent(List<Feed> feedList) {
        List<Feed> tabFeedList = new ArrayList<>();

        // The result keeps the order of feedList, not the order of the category's id list; an id
        // in that list with no matching feed is skipped.
        for (Feed feed : feedList) {
            if (getItemIdsForSelectedCategory().contains(feed.getId())) {
                tabFeedList.add(feed);
            }
        }

        return tabFeedList;
    }
}
