/*
 * Shows a grid of tiles built from a product, a station list and a content map, and opens the next
 * screen when a tile is tapped. onCreate sets up the grid and an empty adapter. onResume then
 * rebuilds the tiles with the subclass transformer whenever any of the three sources emits. It
 * also pairs each tile click with a content map to pick the target screen. A tile whose id maps to
 * several entries opens the content intent, one entry opens the detail intent, and no entries does
 * nothing.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;

import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.config.Identifiable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

public abstract class ContentLandingActivity<T extends Identifiable> extends ToolbarActivityWithSubscriptions {

	private TextView title;
	private RecyclerView itemsView;
	private ContentListItemAdapter adapter;
	private AbstractTracker landingActivityTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker is created here so it already exists when onResume passes it to
		// updateTracker.
		landingActivityTracker = new TrackerFactory().getTracker(this);
		setContentView(R.layout.content_list_layout);
		title = (TextView) findViewById(R.id.contentlist_title);
		itemsView = (RecyclerView) findViewById(R.id.contentlist_items);
		// Both the spacing and the column count come from integer resources, so they can differ
		// per screen configuration.
		itemsView.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
		itemsView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(
				R.integer.content_columns)));
		itemsView.setHasFixedSize(true);
		// The adapter starts with an empty list; tiles only appear once the combined stream in
		// onResume delivers its first list to setItems.
		adapter = new ContentListItemAdapter(this, new ArrayList<ContentListItem>(),
				R.layout.content_landing_list_item_view, R.id.content_landing_list_item_text,
				R.id.content_landing_list_item_background, centerContentInside());
		itemsView.setAdapter(adapter);
		title.setText(getIntent().getStringExtra("selected_content_type"));
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so each return to this screen is tracked again.
		updateTracker(landingActivityTracker);
		// combineLatest emits nothing until all three sources have emitted at least once, then
		// emits a freshly built list whenever any one of them emits again.
		Observable<List<ContentListItem>> list = Observable.combineLatest(getProductObservable(),
				getStationsObservable(), getContentObservable(), getContentItemTransformer());
		addSubscriptions(list.subscribe(new CrashlyticsLoggingSubscriber<List<ContentListItem>>() {
			@Override
			public void onNext(List<ContentListItem> items) {
				getAdapter().setItems(items);
			}
		}));
		// Ripple colours are switched to the main thread before they reach the adapter.
		addSubscriptions(getSelectedItemWithStationObs().observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));

		// Each click arrives paired with a content map (the tuple's B), so the decision below
		// works on map data rather than on the tile alone.
		addSubscriptions(ObservableOps.mergeWithLatest(adapter.getItemClickObservable(), getContentObservable()).subscribe(
				new CrashlyticsLoggingSubscriber<Tuple2<ContentListItem, Map<String, List<T>>>>() {
					@Override
					public void onNext(Tuple2<ContentListItem, Map<String, List<T>>> tuple) {
						String id = tuple.getA().getId();
						String name = tuple.getA().getText();
						Map<String, List<T>> data = tuple.getB();

						// Taps on ids that are absent from the map, or mapped to an empty list,
						// are ignored.
						if (data.containsKey(id) && !data.get(id).isEmpty()) {
							Intent intent;
							// For example, a list of three entries opens the content intent, while
							// a list of one opens the detail intent carrying that entry's id as
							// "selected_item".
							if (data.get(id).size() > 1) {
								intent = getContentIntent();
							} else {
								intent = getDetailIntent();
								intent.putExtra("selected_item", data.get(id).get(0).getId());
							}
							intent.putExtra("selected_item_parent_id", id);
							intent.putExtra("selected_item_parent_name", name);
                           // The opened screen is given a tier one deeper than this screen's own.
                           intent.putExtra("tier_of_a_task", getTierOfATask()+1);
							startActivity(intent);
						}
					}

				}));
	}

	public ContentListItemAdapter getAdapter() {
		return adapter;
	}

	public abstract boolean centerContentInside();

	public abstract Intent getDetailIntent();

	public abstract Intent getContentIntent();

	/**
	 * Keys of this map are matched against tile ids in the click handler, so the transformer must
	 * give tiles the same ids.
	 */
	public abstract Observable<Map<String, List<T>>> getContentObservable();

	/**
	 * Receives the latest product, stations and content map, and returns the complete tile list
	 * that replaces the adapter's contents.
	 */
	public abstract Func3<Product, List<Station>, Map<String, List<T>>, List<ContentListItem>> getContentItemTransformer();

	protected abstract void updateTracker(AbstractTracker tracker);

}
