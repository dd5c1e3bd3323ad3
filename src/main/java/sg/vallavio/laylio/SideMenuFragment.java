package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.TrackerFactory;

/**
 * The drawer's menu: one entry for each content section the product enables, opening that
 * section's first screen. It also publishes, through the activity's subject, which content each
 * product and station id enables.
 */
public class SideMenuFragment extends FragmentWithSubscriptions {

    /** The content ids, in menu order, with the label and the screen of each section. */
    static final String[] CONTENT_IDS = {"djs", "programmes", "events", "feeds", "photoalbums", "videoplaylists",
            "audioplaylists", "contactus"};
    private static final int[] LABELS = {R.string.djs_label, R.string.shows_label, R.string.events_label, R.string.feeds_label,
            R.string.photos_label, R.string.videos_label, R.string.podcasts_label, R.string.contact_us_label};
    private static final Class<?>[] SCREENS = {DJsLandingActivity.class, ProgrammesLandingActivity.class, EventsLandingActivity.class,
            FeedsActivity.class, PhotoAlbumsLandingActivity.class, VideoPlaylistsLandingActivity.class, PlaylistsLandingActivity.class,
            ContactUsLandingActivity.class};

    private final List<Integer> shownSections = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String productId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.side_menu_layout, container, false);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openSection(shownSections.get(position));
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        final ToolbarActivityWithSubscriptions activity = (ToolbarActivityWithSubscriptions) getActivity();
        addSubscription(Observable.combineLatest(activity.getProductObservable(), activity.getStationsObservable(),
                new PairUp<Product, List<Station>>()).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, List<Station>>>() {
            @Override
            public void onNext(Tuple2<Product, List<Station>> tuple) {
                Product product = tuple.getA();
                productId = product.getId();
                showSections(product);
                if (activity instanceof HasPublishSubject) {
                    ((HasPublishSubject<Map<String, Set<String>>>) activity).getPublishSubject()
                            .onNext(toEnabledContent(product, tuple.getB()));
                }
            }
        }));
    }

    private void showSections(Product product) {
        shownSections.clear();
        adapter.clear();
        for (int i = 0; i < CONTENT_IDS.length; i++) {
            if (product.isContentEnabled(CONTENT_IDS[i])) {
                shownSections.add(i);
                adapter.add(getString(LABELS[i]));
            }
        }
    }

    private void openSection(int section) {
        Intent intent = new Intent(getActivity(), SCREENS[section]);
        intent.putExtra("selected_content_type", getString(LABELS[section]));
        intent.putExtra("selected_item_parent_id", productId);
        intent.putExtra("tier_of_a_task", 1);
        new TrackerFactory().getTracker(getActivity()).trackSideMenuSelectedItem(getString(LABELS[section]));
        startActivity(intent);
    }

    /** The content the product enables, under the product's id and under each of its stations' ids. */
    static Map<String, Set<String>> toEnabledContent(Product product, List<Station> stations) {
        Set<String> enabled = new HashSet<>(Arrays.asList(product.getConfiguration().getEnabledContent()));
        Map<String, Set<String>> enabledContent = new HashMap<>();
        enabledContent.put(product.getId(), enabled);
        for (Station station : stations) {
            enabledContent.put(station.getId(), enabled);
        }
        return enabledContent;
    }
}
