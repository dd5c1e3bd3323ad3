/*
 * An abstract screen that shows one parent item's content split into category tabs in a ViewPager.
 * The parent id comes from the intent extra "selected_item_parent_id". On each resume, the
 * subclass's content map is looked up by that id and grouped by the subclass, the groups go to the
 * adapter, and the tabs are rebuilt from it. The selected page index and the adapter's item ids
 * are published through BehaviorSubjects, so late subscribers get the latest values. The tab
 * underline is tinted from the primary colour of the current product and station.
 */
package sg.vallavio.laylio;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import sg.vallavio.Tuple2;
import sg.vallavio.config.Colour;
import sg.vallavio.config.Identifiable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

public abstract class CategorizedContentLandingActivity<T extends Identifiable> extends ToolbarActivityWithSubscriptions {

    private TabLayout tabLayout;

    private ViewPager categoryPager;

    private TextView title;

    /**
     * Alpha out of 255 for the tab underline: 204/255 gives 80% opacity.
     */
    private static final int TAB_UNDERLINE_ALPHA = 204;

    private ContentCategoryPageAdapter categoryPageAdapter;

    private AbstractTracker tracker;

    private String itemId;

    /**
     * Created empty, so subscribers get nothing until the first content update that matches
     * itemId.
     */
    private BehaviorSubject<List<String>> itemIdsSubject;

    /**
     * Seeded with 0 so that subscribers see the first page before any swipe happens.
     */
    private BehaviorSubject<Integer> viewPagerIndexSubject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_tab_layout);

        title = (TextView) findViewById(R.id.contentlist_title);
        tracker = new TrackerFactory().getTracker(this);

        itemId = getIntent().getStringExtra("selected_item_parent_id");

        viewPagerIndexSubject = BehaviorSubject.create(0);
        itemIdsSubject = BehaviorSubject.create();

        // The factory defers fragment creation to the subclass's abstract methods, so the adapter
        // stays generic over T.
        categoryPageAdapter = new ContentCategoryPageAdapter(getSupportFragmentManager(), itemId, centerContentInside(), new ContentTabFragmentFactory() {
            @Override
            public ContentTabFragment createFragment() {
                return CategorizedContentLandingActivity.this.getContentTabFragment();
            }

            @Override
            public Fragment createDetailFragment() {
                return CategorizedContentLandingActivity.this.getDetailFragment();
            }
        });

        categoryPager = (ViewPager) findViewById(R.id.content_pager);
        categoryPager.setAdapter(categoryPageAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

    }

    @Override
    public void onResume() {
        super.onResume();

        title.setText(getContentTitle());

        addSubscriptions(productWithStationsObs.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, Station>>() {

            @Override
            public void onNext(Tuple2<Product, Station> productStationTuple2) {
                Colour primary = getPrimaryColor(productStationTuple2.getA(), productStationTuple2.getB());
                // Only the alpha is fixed here. The red, green and blue come from the primary
                // colour the subclass picks.
                tabLayout.setSelectedTabIndicatorColor(Color.argb(TAB_UNDERLINE_ALPHA, primary.getR(), primary.getG(), primary.getB()));
            }

        }));

        addSubscriptions(getContentObservable().subscribe(new CrashlyticsLoggingSubscriber<Map<String, List<T>>>() {
            @Override
            public void onNext(Map<String, List<T>> items) {
                // Maps without an entry for itemId are ignored, and the tabs keep whatever they
                // showed before.
                if (items.containsKey(itemId)) {
                    List<T> message = items.get(itemId);
                    List<TabContent> grouped = groupContentByCategory(message);

                    categoryPageAdapter.updateItems(grouped);
                    // Publishing happens after updateItems so that subscribers get ids that match
                    // the new pages.
                    itemIdsSubject.onNext(categoryPageAdapter.getItemIds());
                    // Called after updateItems, so the tabs are rebuilt from the adapter's new
                    // pages.
                    tabLayout.setupWithViewPager(categoryPager);
                    // One group or none hides the tab strip: 1 group gives GONE, while 2 or more
                    // give VISIBLE.
                    if(grouped.size()<2){
                       tabLayout.setVisibility(View.GONE);
                    }else{
                        tabLayout.setVisibility(View.VISIBLE);
                    }

                }
            }
        }));

        onViewPageSelected();

    }

    protected abstract String[] getCategoriesForItem(T model);

    protected abstract Fragment getDetailFragment();

    protected abstract Observable<Map<String, List<T>>> getContentObservable();

    protected abstract ContentTabFragment getContentTabFragment();

    protected abstract List<TabContent> groupContentByCategory(List<T> items);

    protected abstract String getContentTitle();

    /**
     * Read once in onCreate and passed to the adapter when it is built.
     */
    public abstract boolean centerContentInside();

    public String getItemId() {
        return itemId;
    }

    public Observable<Integer> getViewPagerIndexObs() {
        return viewPagerIndexSubject;
    }

    public Observable<List<String>> getItemIdsObs() {
        return itemIdsSubject;
    }

    /**
     * Every selected position goes into viewPagerIndexSubject. Scroll progress and scroll state
     * are ignored.
     */
    private void onViewPageSelected() {
        categoryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPagerIndexSubject.onNext(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public AbstractTracker getTracker() {
        return tracker;
    }
}
