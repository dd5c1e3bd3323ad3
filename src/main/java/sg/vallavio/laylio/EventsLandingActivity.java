/*
 * Shows the events landing list: one entry for the product and one for each station that has at
 * least one event, built from a map of event lists keyed by id. onResume builds a fresh
 * EventsObservable stream on the main thread before the base class's onResume runs, and
 * getContentObservable returns it. getContentItemTransformer supplies the Func3 that turns the
 * product, the station list and that map into ContentListItems. The two intent getters name
 * EventsActivity and EventsDetailActivity as targets.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;

import sg.vallavio.config.events.Event;
import sg.vallavio.config.listeners.EventsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.tracking.AbstractTracker;

public class EventsLandingActivity extends ContentLandingActivity<Event> {

    private Observable<Map<String, List<Event>>> eventsObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        final String providerAuthority = getResources().getString(R.string.contentprovider_authority);
        // Rebuilt on each resume and assigned before super.onResume(), so getContentObservable is
        // not null while the base onResume runs; before the first onResume it returns null.
        eventsObservable = new EventsObservable(providerAuthority).create(this,
                getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());
        super.onResume();
    }

    @Override
    protected void updateTracker(AbstractTracker tracker){tracker.trackEventsLandingView();}

    @Override
    public Intent getContentIntent(){
        return new Intent(this, EventsActivity.class);
    }

    @Override
    public Intent getDetailIntent(){
        return new Intent(this, EventsDetailActivity.class);
    }

    @Override
    public Func3<Product, List<Station>, Map<String, List<Event>>, List<ContentListItem>> getContentItemTransformer(){
        return new Func3<Product, List<Station>, Map<String, List<Event>>, List<ContentListItem>>(){
            @Override
            public List<ContentListItem> call(Product product, List<Station> stations, Map<String, List<Event>> map) {
                // For example, a map {product: [e1, e2], A: [], B: [e3]} with stations [A, B]
                // gives two items: the product with e1's image, then B with e3's image.
                List<ContentListItem> items = new ArrayList<>();

                // add product
                if(map.containsKey(product.getId()) && ! map.get(product.getId()).isEmpty()){
                    // The product entry comes first and only when its list is non-empty; it takes
                    // its image from the first event but its label from the product name.
                    Event pe = map.get(product.getId()).get(0);
                    items.add(new ContentListItem(
                        product.getId(),
                            ImageSelector.getDisplayImageURL(pe.getImages(),
                                    4,
                                    1,
                                    pe.getImage()),
                        product.getName()));
                }

                // add stations
                for(Station s : stations){
                    // Stations follow in the order given; a station whose id has no key or an
                    // empty list is skipped, and the label is the station name.
                    if(map.containsKey(s.getId()) && ! map.get(s.getId()).isEmpty()){
                        Event se = map.get(s.getId()).get(0);
                        items.add(new ContentListItem(s.getId(),
                                ImageSelector.getDisplayImageURL(se.getImages(),
                                        4,
                                        1,
                                        se.getImage()),
                                s.getName()));
                    }
                }
                return items;
            }
        };
    }

    @Override
    public Observable<Map<String, List<Event>>> getContentObservable(){
        return eventsObservable;
    }

    @Override
    public boolean centerContentInside(){
        return false;
    }

    @Override
    public int getBackgroundImageViewId(){
        return R.id.contentlist_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.contentlist_title;
    }

    @Override
    public int getToolbarId(){return R.id.toolbar;}
}
