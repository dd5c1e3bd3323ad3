/*
 * Shows one station's programmes as a grid and opens the programme detail screen when an item is
 * tapped. onCreate builds observables for the programmes under the station id in the fragment
 * arguments and for the product's stations. onCreateView sets up the grid and its adapter.
 * onResume adds three subscriptions: selected item plus stations set the adapter's ripple colour,
 * each programme list replaces the adapter's items, and item clicks start the detail activity with
 * the next tier.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.PairUp;
import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.laylio.utils.ImageUtils;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.SelectedItemHelper;

public class ProgrammesListViewFragment extends FragmentWithSubscriptions {
    private Observable<List<Programme>> programmesObservable;
    private ContentListItemAdapter adapter;
    private AbstractTracker tracker;
    private Observable<List<Station>> stationsObservable;
    private SelectedItemHelper selectedItemHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String authority = getResources().getString(R.string.contentprovider_authority);
        // Requires arguments holding "selected_item_parent_id"; results are moved to the main
        // thread because they update the adapter.
        programmesObservable = new ProgrammesObservable(authority).selectByParentId( getArguments().getString("selected_item_parent_id"),
                getActivity(), getLoaderManager()).observeOn(AndroidSchedulers.mainThread());

        final String productId = getResources().getString(R.string.product_id);
        // Stations are selected by the product id from resources, not by the station id in the
        // arguments.
        stationsObservable = new StationsObservable(authority).selectByParentId(productId, getActivity(), getLoaderManager());

        selectedItemHelper = new SelectedItemHelper(getContext(), productId, authority);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        final View result = inflater.inflate(R.layout.programmes_schedule_fragment_layout, null);
        final RecyclerView recyclerView = (RecyclerView) result.findViewById(R.id.programmes_calendar_list);
        // Created here rather than in onCreate; onResume uses it, and it runs after onCreateView.
        tracker = new TrackerFactory().getTracker(getActivity());

        // The adapter starts empty and is filled by the programme subscription in onResume.
        adapter = new ContentListItemAdapter(getActivity(), new ArrayList<ContentListItem>(), R.layout.content_list_item_view, R.id.content_list_view_item_text,
                R.id.content_list_view_item_background, centerImagesInside());

        int spacing = getResources().getInteger(
                R.integer.grid_list_padding);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacing));

        // The column count comes from an integer resource, so it can differ per configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.content_columns)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        return result;
    }

    public boolean centerImagesInside() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.trackProgrammesListView("List View");

        // Set ripple color onItemSelectedChanged
        addSubscription(Observable.combineLatest(selectedItemHelper.getSelectedItemObservable(),
                stationsObservable,
                new PairUp()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));

        // Each emission replaces all adapter items rather than appending to them.
        addSubscription(programmesObservable.subscribe(new CrashlyticsLoggingSubscriber<List<Programme>>() {
            @Override
            public void onNext(List<Programme> programmes) {
                ProgrammesListViewFragment.this.adapter.setItems(contentToContentListItem(programmes));
            }
        }));

        addSubscription(adapter.getItemClickObservable().subscribe(new CrashlyticsLoggingSubscriber<ContentListItem>() {
            @Override
            public void onNext(ContentListItem value) {

                Intent programmeDetailIntent = new Intent(getActivity(), ProgrammesDetailActivity.class);
                programmeDetailIntent.putExtra("selected_item", value.getId());
                programmeDetailIntent.putExtra("selected_photo_album_title", value.getText());
                programmeDetailIntent.putExtra("selected_item_parent_id", getArguments().getString("selected_item_parent_id"));
                // The tier grows by one per level; opened from tier 1 the detail screen gets 2,
                // and a missing tier argument reads as 0 and becomes 1.
                programmeDetailIntent.putExtra("tier_of_a_task", getArguments().getInt("tier_of_a_task") + 1);

                startActivity(programmeDetailIntent);

            }
        }));
    }

    /**
     * One item per programme in the same order, carrying its id, content-list image URL and name.
     */
    private List<ContentListItem> contentToContentListItem(List<Programme> programmes) {
        List<ContentListItem> result = new ArrayList<>();
        for (Programme item : programmes) {
            result.add(new ContentListItem(item.getId(), ImageUtils.getUrlForContentListImage(item.getImages()), item.getName()));
        }
        return result;
    }

}
