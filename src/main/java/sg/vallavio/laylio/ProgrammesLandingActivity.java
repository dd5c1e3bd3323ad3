/*
 * Lists the stations that have at least one programme, as the way into a station's programme
 * screen. Each resume builds a programmes observable before the superclass resumes, and the class
 * supplies the intents for the content and detail screens. Its transformer turns the product, the
 * station list and the programmes grouped by station id into list items.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func3;

import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.stations.Station;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.ImageFinder;

public class ProgrammesLandingActivity extends ContentLandingActivity<Programme> {

    private Observable<Map<String, List<Programme>>> showsObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) findViewById(R.id.contentlist_title);
        title.setText(R.string.shows_label);
    }

    @Override
    public void onResume() {
        // Assigned before super.onResume so that getContentObservable returns this resume's
        // observable if called during it; before the first resume the field is null.
        String authority = getResources().getString(R.string.contentprovider_authority);
        showsObservable = new ProgrammesObservable(authority)
                .create(this, getSupportLoaderManager());

        super.onResume();
    }

    @Override
    protected void updateTracker(AbstractTracker tracker) {
        tracker.trackProgrammesLandingView();
    }

    @Override
    public Intent getContentIntent() {
        return new Intent(this, ProgrammesFragmentsActivity.class);
    }

    @Override
    public Intent getDetailIntent() {
        return new Intent(this, ProgrammesDetailActivity.class);
    }
    @Override
    public Func3<Product, List<Station>, Map<String, List<Programme>>, List<ContentListItem>> getContentItemTransformer() {
        return new Func3<Product, List<Station>, Map<String, List<Programme>>, List<ContentListItem>>() {
            @Override
            public List<ContentListItem> call(Product product, List<Station> stations, Map<String, List<Programme>> stringListMap) {
                // Output order follows the station list, not the map's key order.
                List<ContentListItem> result = new ArrayList<>();
                for (Station station : stations) {
                    // A station is kept only when the map has its id as a key and that list is
                    // non-empty; a station with an empty programme list is skipped.
                    if (stringListMap.containsKey(station.getId()) && !stringListMap.get(station.getId()).isEmpty() ) {
                        // The item id is the station id, which later identifies the chosen
                        // station.
                        result.add(new ContentListItem(
                                station.getId(),
                                new ImageFinder(station.getLogos()).findImage(750, 400).getUrl(),
                                station.getName()));
                    }
                }

                return result;
            }
        };
    }
    @Override
    public Observable<Map<String,List<Programme>>> getContentObservable() {
        return showsObservable;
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
