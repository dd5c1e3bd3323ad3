/*
 * Landing grid for DJs. It shows one tile for the product and one per station, each only when the
 * DJ map holds a non-empty list under that id. For example, with a map of {product: [a], s1: [],
 * s2: [b, c]}, tiles appear for the product and s2 but not s1. Tapping s2 opens DJsActivity
 * through getContentIntent. Tapping the product goes through getDetailIntent, whose target depends
 * on a boolean resource.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func3;

import sg.vallavio.config.djs.DJ;
import sg.vallavio.config.listeners.DJsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.ImageFinder;

public class DJsLandingActivity extends ContentLandingActivity<DJ> {
    private Observable<Map<String, List<DJ>>> djsObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The stream must exist before super.onResume, because that call reads
        // getContentObservable twice; a new stream is built on every resume.
        String authority = getResources().getString(R.string.contentprovider_authority);
        djsObservable = new DJsObservable(authority).create(this,
                getSupportLoaderManager());
        super.onResume();
    }

    @Override
    public Intent getContentIntent() {
        return new Intent(this, DJsActivity.class);
    }

    @Override
    public Intent getDetailIntent() {
        // With this resource false, a single-DJ tile opens DJsActivity instead of the detail
        // screen.
        if (getResources().getBoolean(R.bool.use_dj_detail_view)) {
            return new Intent(this, DJsDetailActivity.class);
        } else {
            return new Intent(this, DJsActivity.class);
        }
    }

    @Override
    protected void updateTracker(AbstractTracker tracker) {
        tracker.trackDJsLandingView();
    }

    @Override
    public Func3<Product, List<Station>, Map<String, List<DJ>>, List<ContentListItem>> getContentItemTransformer() {
        return new Func3<Product, List<Station>, Map<String, List<DJ>>, List<ContentListItem>>() {

            @Override
            public List<ContentListItem> call(Product product, List<Station> stations, Map<String, List<DJ>> djs) {
                // The product tile, when present, comes first, followed by station tiles in the
                // order of the station list.
                List<ContentListItem> contentListItems = new ArrayList<ContentListItem>();
                // Add the product itself if it has DJs
                if (djs.containsKey(product.getId()) && !djs.get(product.getId()).isEmpty())
                    contentListItems.add(new ContentListItem(product.getId(), new ImageFinder(
                            product.getLogos()).findImage(400, 200).getUrl(), product.getName()));

                // Tile ids are the station ids, so a tap looks up the same key this check used.
                for (Station station : stations) {
                    // Only stations that have DJs are listed
                    if (djs.containsKey(station.getId()) && !djs.get(station.getId()).isEmpty())
                        contentListItems.add(new ContentListItem(station.getId(), new ImageFinder(
                                station.getLogos()).findImage(750, 400).getUrl(), station.getName()));
                }
                return contentListItems;
            }
        };
    }

    @Override
    public Observable<Map<String, List<DJ>>> getContentObservable() {
        return djsObservable;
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
