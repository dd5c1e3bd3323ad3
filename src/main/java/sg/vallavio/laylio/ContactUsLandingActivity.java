/*
 * Lists the app's product and its stations as a grid of contact entries and opens the detail
 * screen for the one tapped. Whenever the product or station stream emits, the list is rebuilt
 * from scratch: the product first, then the stations in source order. Each is included only if it
 * has non-empty contact data. A tap passes the entry's id and the contact-us label to
 * ContactUsDetailActivity, which matches that id against the same product and stations. The
 * adapter built in onCreate is shared by the grid, the ripple-colour subscription and the click
 * subscription set up in onResume.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;

import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.ImageFinder;

public class ContactUsLandingActivity extends ToolbarActivityWithSubscriptions{
    /**
     * Starts empty; items arrive only after the combined stream first emits.
     */
    private ContentListItemAdapter adapter;
    private RecyclerView contactUsList;
    private TextView title;
    private AbstractTracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = new TrackerFactory().getTracker(this);

        setContentView(R.layout.content_list_layout);

        initViews();

        // Uses the landing item layout, text and background ids, with images not centred inside.
        adapter = new ContentListItemAdapter(this, new ArrayList<ContentListItem>(),
                R.layout.content_landing_list_item_view,
                R.id.content_landing_list_item_text, R.id.content_landing_list_item_background,
                centerImageInside());

        contactUsList.setAdapter(adapter);
        contactUsList.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
        // Column count and spacing come from integer resources, so they can differ by device
        // configuration.
        contactUsList.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.content_columns)));
        contactUsList.setHasFixedSize(true);

        title.setText(getIntent().getStringExtra("selected_content_type"));
    }

    private void initViews() {
        title = (TextView)findViewById(R.id.contentlist_title);
        contactUsList = (RecyclerView)findViewById(R.id.contentlist_items);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The landing view is tracked on every resume, including returns from the detail screen.
        tracker.trackContactUsLandingView();

        // Ripple colour updates are moved to the main thread before they reach the adapter.
        addSubscriptions(getSelectedItemWithStationObs().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));

        addSubscriptions(
                Observable.combineLatest(getProductObservable(), getStationsObservable(),
                        new Func2<Product, List<Station>, List<ContentListItem>>() {
                            @Override
                            public List<ContentListItem> call(Product product, List<Station> stations) {

                                List<ContentListItem> itemList = new ArrayList<>();

                                // A product with no contact, or an empty one, gets no entry, so
                                // the grid may hold only stations or nothing at all. Unlike the
                                // detail screen, the product id is not checked against the
                                // configured one here.
                                if (null != product.getContact() && !product.getContact().isEmpty())
                                    itemList.add(
                                        new ContentListItem(product.getId(),
                                                new ImageFinder(product.getLogos()).findImage(300, 100).getUrl(),
                                                product.getName())
                                    );

                                for (Station station : stations)
                                    if(null != station.getContact() && !station.getContact().isEmpty())
                                        itemList.add(
                                            new ContentListItem(station.getId(),
                                                    new ImageFinder(station.getLogos()).findImage(750, 400).getUrl(),
                                                    station.getName())
                                        );

                                return itemList;
                            }
                        })
                        .subscribe(new CrashlyticsLoggingSubscriber<List<ContentListItem>>() {
                                       @Override
                                       public void onNext(List<ContentListItem> contentListItems) {
                                           // Replaces the adapter's items with the newly built
                                           // list on each emission.
                                           adapter.setItems(contentListItems);
                                       }
                                   }
                        )
        );
        addSubscriptions(
            adapter.getItemClickObservable().subscribe(
                    new CrashlyticsLoggingSubscriber<ContentListItem>() {
                        @Override
                        public void onNext(ContentListItem item) {
                            // The id and label extras feed the detail screen's item match and its
                            // title; no tier extra is added here.
                            Intent intent = new Intent( ContactUsLandingActivity.this.getApplicationContext(),
                                    ContactUsDetailActivity.class);

                            intent.putExtra("selected_item", item.getId());
                            intent.putExtra("selected_content_type",
                                    getResources().getString(R.string.contact_us_label));

                            startActivity(intent);
                        }
                    }
            )
        );
    }

    private boolean centerImageInside() {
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
