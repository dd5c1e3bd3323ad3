/*
 * Shows the product's stations as a grid with the playing station highlighted, and turns a tap
 * into a new playback session. onCreate builds an empty adapter; onResume fills it from the
 * selected-item and station-list stream and listens for taps paired with the latest ad-zone map. A
 * tap stores the station, passes its zones on when a key matches, and restarts
 * StreamPlayerActivity as the root of a new task. Back routes to the player that matches the
 * selected item's playback type.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obleno.sdk.c_2;
import com.obleno.sdk.companionView.b_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.Colour;
import sg.vallavio.config.listeners.OblenoObservable;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

public class StationsListActivity extends ToolbarWithSideMenuFragmentActivity {


    private RecyclerView stationsView;
    private StationsListAdapter adapter;
    private TextView title;
    /**
     * Created in onCreate, then used on every resume to log the list view and on each tap to log
     * the chosen station.
     */
    private AbstractTracker stationListTracker;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stationListTracker = new TrackerFactory().getTracker(this);

        setContentView(R.layout.stations_list_layout);
        initViews();

        // The adapter keeps this list and setItems later clears and refills it, so the adapter
        // owns it from here on.
        adapter = new StationsListAdapter(this, new ArrayList<Station>());
        stationsView.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
        stationsView.setHasFixedSize(true);
        stationsView.setAdapter(adapter);

    }


    private void initViews() {
        stationsView = (RecyclerView) findViewById(R.id.stations_list_view);
        title = (TextView) findViewById(R.id.station_selector_title);

    }

    @Override
    public void onResume() {
        // Must run before getSelectedItemWithStationObs(), because
        // ToolbarActivityWithSubscriptions builds that stream in its own onResume.
        super.onResume();

        stationListTracker.trackStationsListView();

        title.setText(R.string.stations_selector_label);

        addSubscriptions(getSelectedItemWithStationObs().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<SelectedItem, List<Station>>>() {
                    @Override
                    public void onNext(Tuple2<SelectedItem, List<Station>> tuple) {

                        String selectedStationId = tuple.getA().getPlayingStationId();

                        List<Station> stations = tuple.getB();

                        // 0x66 is 102 of 255, about 40% opacity; for a primary colour of (200, 30,
                        // 30) the highlight is argb(102, 200, 30, 30).
                        int alphaHex = 0x66;
                        // Stays 0, fully transparent, when no station id matches; the adapter's
                        // selected index is then left as it was.
                        int introColorArgb = 0;

                        for (int i = 0; i < stations.size(); i++) {
                            if (stations.get(i).getId().equals(selectedStationId)) {
                                adapter.setSelectedIndex(i);
                                Colour selectedStationColour = stations.get(i).getColours().getPrimary();
                                introColorArgb = Color.argb(alphaHex, selectedStationColour.getR(), selectedStationColour.getG(), selectedStationColour.getB());
                            }
                        }

                        adapter.setItems(stations, introColorArgb);

                        // This is the same size test that StationsListAdapter.getItemViewType
                        // uses, so no-text cells get the no-text column count. With a threshold of
                        // 6, eight stations use the no-text layout and five use the with-text one.
                        if (stations.size() >= getResources().getInteger(R.integer.number_of_station_threshold)) {
                            stationsView.setLayoutManager(new GridLayoutManager(getApplicationContext(), getResources().getInteger(R.integer.stations_notext_columns)));
                        } else {
                            stationsView.setLayoutManager(new GridLayoutManager(getApplicationContext(), getResources().getInteger(R.integer.stations_withtext_columns)));
                        }
                    }

                }));

        OblenoObservable oblenoObservable = new OblenoObservable(getString(R.string.contentprovider_authority));

        // distinct drops zone maps equal to one already emitted, so an unchanged reload does not
        // emit again.
        Observable<Map<String, OblenoZones>> oblenoObs = oblenoObservable.create(getApplicationContext(), getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread()).distinct();

        // Each emission pairs a tapped station with a zone map; getItemClickObservable() only
        // emits from item clicks.
        addSubscriptions(
                ObservableOps.mergeWithLatest(adapter.getItemClickObservable(), oblenoObs
                )
                        .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Station, Map<String, OblenoZones>>>() {

                            @Override
                            public void onNext(Tuple2<Station, Map<String, OblenoZones>> tuple2) {

                                Station selectedStation = tuple2.getA();

                                // If no key equals the station id, the zones are left as they
                                // were, but tracking and navigation below still run.
                                for (Map.Entry<String, OblenoZones> entry : tuple2.getB().entrySet()) {
                                    if (selectedStation.getId().equals(entry.getKey())) {

                                        String prerollZone = String.valueOf(entry.getValue().getPrerollZone().get300x250ImgZone());
                                        String fallbackZone = String.valueOf(entry.getValue().getFallbackZone().get300x250ImgZone());

                                        setOblenoZonesToCompanionView(prerollZone, fallbackZone);

                                    }
                                }

                                stationListTracker.trackStationSelected(selectedStation.getId(), selectedStation.getName());

                                // Stores the tapped station as both playing and selected before
                                // the player is started.
                                getSelectedItemHelper().setPlayingAndSelectedStationId(selectedStation.getId());

                                Intent startOverAgainIntent = new Intent(StationsListActivity.this, StreamPlayerActivity.class);
                                // Clears the task so the player becomes its root, and finish()
                                // ends this list as well.
                                startOverAgainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(startOverAgainIntent);
                                finish();

                            }

                        }));
    }


    /**
     * Copies the two zone strings into a new b_2 and passes it to c_2.a, with its third field set
     * to false.
     */
    private void setOblenoZonesToCompanionView(String oblenoPrerollZone, String oblenoFallbackZone) {

        b_2 companionConfig = new b_2();

        companionConfig.a = oblenoPrerollZone;
        companionConfig.b = oblenoFallbackZone;
        companionConfig.c = false;

        c_2.a(companionConfig);

    }


    @Override
    public void onBackPressed() {

        // The default back behaviour is replaced; nothing happens until the selected item emits.
        // For a playback type other than STATION or PODCAST, no player starts and the activity
        // just finishes.
        addSubscriptions(getSelectedItemHelper().getSelectedItemObservable().subscribe(new CrashlyticsLoggingSubscriber<SelectedItem>() {
            @Override
            public void onNext(SelectedItem selectedItem) {

                if (selectedItem.getPlaybackType() == PlaybackType.STATION) {
                    Intent startOverAgainIntent = new Intent(StationsListActivity.this, StreamPlayerActivity.class);
                    // these flags clear the current task and start the player as the root of a new one.
                    startOverAgainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(startOverAgainIntent);

                } else if (selectedItem.getPlaybackType() == PlaybackType.PODCAST) {
                    Intent startOverAgainIntent = new Intent(StationsListActivity.this, FilePlayerActivity.class);
                    // these flags clear the current task and start the player as the root of a new one.
                    startOverAgainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(startOverAgainIntent);
                }

                finish();
            }
        }));

    }


    /**
     * These ids are read by the base class in onStart to find the background image, the title and
     * the toolbar in stations_list_layout.
     */
    @Override
    public int getBackgroundImageViewId() {
        return R.id.stationlist__img_bg;
    }


    @Override
    public int getTitleTextViewId() {
        return R.id.station_selector_title;
    }


    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

}
