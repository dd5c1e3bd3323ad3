/*
 * Shows one station's programmes as either a list fragment or a calendar fragment in the fragments
 * holder, with two switcher views that swap between them. onCreate reads the parent station id and
 * name from the launching intent, builds one argument bundle that every fragment created here
 * receives, and places the default fragment chosen by a string resource. onResume subscribes to
 * the selected item paired with the station list. One subscription tints both selected tags with
 * the playing station's primary colour, and two replace the fragment on a switcher click once the
 * playing station is found in the list. Each swap also restyles the switcher backgrounds, shows
 * only the clicked side's tag and reports the view type to the tracker.
 */
package sg.vallavio.laylio;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.Colour;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

public class ProgrammesFragmentsActivity extends ToolbarActivityWithSubscriptions {

    private ImageView backgroundImg;
    private TextView titleText;

    private View fragmentsSwitcherListLayout;
    private View fragmentsSwitcherCalendarLayout;

    private Observable<View> fragmentsSwitcherListClickObs;
    private Observable<View> fragmentsSwitcherCalenderClickObs;

    /**
     * Taken from intent extras and used only for tracking calls; getStringExtra yields null when
     * an extra is absent.
     */
    private String stationIdSelectedInLanding;
    private String stationNameSlectedInLanding;

    /**
     * The same Bundle instance is handed to every fragment this activity creates, on start and on
     * each switcher click.
     */
    private Bundle bundle;

    /**
     * Both tags get the same station colour; after any swap exactly one of them is visible.
     */
    private View switcherCalendarSelectedTag;
    private View switcherListSelectedTag;

    private AbstractTracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before initProgrammesFragments, which reports the initial view type through
        // it.
        tracker = new TrackerFactory().getTracker(this);
        setContentView(R.layout.programmes_fragments_activity_layout);

        stationIdSelectedInLanding = getIntent().getStringExtra("selected_item_parent_id");
        stationNameSlectedInLanding = getIntent().getStringExtra("selected_item_parent_name");


        // initViews must run before initObservables, because the click streams wrap the switcher
        // views it looks up.
        initViews();
        initObservables();

        bundle = new Bundle();
        bundle.putString("selected_item_parent_id", getIntent().getStringExtra("selected_item_parent_id"));
        // The tier value is read once here and reused below for the open-screen check.
        bundle.putInt("tier_of_a_task", getTierOfATask());

        // Runs after the bundle is filled, since the first fragment takes it as its arguments.
        initProgrammesFragments();

        // The open-screen event is sent only when the tier is exactly 1.
        if(getTierOfATask() == 1) {
            tracker.trackProgrammesOpenScreen();
        }

    }

    private void initViews() {
        backgroundImg = (ImageView) findViewById(R.id.programmes_fragments_background_img);
        titleText = (TextView) findViewById(R.id.programmes_fragments_title);

        fragmentsSwitcherListLayout = findViewById(R.id.switcher_list);
        fragmentsSwitcherCalendarLayout = findViewById(R.id.switcher_calendar);

        switcherCalendarSelectedTag = findViewById(R.id.switcher_calendar_selected_tag);
        switcherListSelectedTag = findViewById(R.id.switcher_list_selected_tag);
    }

    private void initObservables() {
        fragmentsSwitcherListClickObs = ObservableOps.clicks(fragmentsSwitcherListLayout);
        fragmentsSwitcherCalenderClickObs = ObservableOps.clicks(fragmentsSwitcherCalendarLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, not just when the activity is first created.
        tracker.trackProgrammesView(stationIdSelectedInLanding, stationNameSlectedInLanding);

        addSubscriptions(getSelectedItemWithStationObs()
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<SelectedItem, List<Station>>>(){
                    @Override
                    public void onNext(Tuple2<SelectedItem, List<Station>> value) {
                        List<Station> stations = value.getB();

                        final String selectedStationId = value.getA().getPlayingStationId();

                        // Linear scan; the first station whose id equals the playing station id
                        // wins, and if none matches the tags keep their previous colour.
                        for (Station station : stations) {
                            if (station.getId().equals(selectedStationId)) {
                                final Colour primaryColor = station.getColours().getPrimary();
                                // Color.rgb builds a fully opaque colour from the three
                                // components.
                                switcherCalendarSelectedTag.setBackgroundColor(Color.rgb(primaryColor.getR(),
                                        primaryColor.getG(), primaryColor.getB()));
                                switcherListSelectedTag.setBackgroundColor(Color.rgb(primaryColor.getR(),
                                        primaryColor.getG(), primaryColor.getB()));
                                break;
                            }
                        }
                    }
                }));

        // Each click takes the latest station list; a station update alone replaces nothing.
        addSubscriptions(ObservableOps.mergeLatestWithClickstream(fragmentsSwitcherCalenderClickObs, getSelectedItemWithStationObs()).map(new Func1<Tuple2<SelectedItem, List<Station>>, Station>() {
            @Override
            public Station call(Tuple2<SelectedItem, List<Station>> selectedItemListTuple2) {
                List<Station> stations = selectedItemListTuple2.getB();

                final String selectedStationId = selectedItemListTuple2.getA().getPlayingStationId();

                // Returns null when the playing station is not in the current list; the filter
                // that follows sits between that null and onNext.
                for (Station station : stations) {
                    if (station.getId().equals(selectedStationId)) {
                        return station;
                    }
                }
                return null;
            }
        }).filter(new NonNullFilter()).subscribe(new CrashlyticsLoggingSubscriber<Station>(){
            @Override
            public void onNext(Station station) {
                // A new fragment is built on every click, even if the calendar is already showing;
                // replace discards whatever the holder held.
                ProgrammesCalendarViewFragment calendarViewFragment = new ProgrammesCalendarViewFragment();
                calendarViewFragment.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.fragments_holder, calendarViewFragment, calendarViewFragment.getClass().getName())
                        .commit();
                // The selected switcher gets the translucent black background and the other is
                // reset to transparent, so repeated clicks keep the two consistent.
                fragmentsSwitcherCalendarLayout.setBackgroundColor(getResources().getColor(R.color.BlackTransluscent));
                fragmentsSwitcherListLayout.setBackgroundColor(getResources().getColor(R.color.Transparent));

                switcherCalendarSelectedTag.setVisibility(View.VISIBLE);
                switcherListSelectedTag.setVisibility(View.INVISIBLE);

                // The label must match the one used in initProgrammesFragments so both paths
                // report the same view type.
                tracker.trackProgrammesViewType(stationIdSelectedInLanding, stationNameSlectedInLanding, "Shows Calendar View");

            }
        }));


        // Mirrors the calendar subscription above, but for list clicks.
        addSubscriptions(ObservableOps.mergeLatestWithClickstream(fragmentsSwitcherListClickObs, getSelectedItemWithStationObs()).map(new Func1<Tuple2<SelectedItem, List<Station>>, Station>() {
            @Override
            public Station call(Tuple2<SelectedItem, List<Station>> selectedItemListTuple2) {
                List<Station> stations = selectedItemListTuple2.getB();

                final String selectedStationId = selectedItemListTuple2.getA().getPlayingStationId();

                for (Station station : stations) {
                    if (station.getId().equals(selectedStationId)) {
                        return station;
                    }
                }
                return null;
            }
        }).filter(new NonNullFilter()).subscribe(new CrashlyticsLoggingSubscriber<Station>(){
            @Override
            public void onNext(Station station) {
                // Same as the calendar handler: a fresh list fragment replaces the current one and
                // shares the activity's bundle.
                ProgrammesListViewFragment programmesListViewFragment = new ProgrammesListViewFragment();
                programmesListViewFragment.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.fragments_holder, programmesListViewFragment, programmesListViewFragment.getClass().getName())
                        .commit();
                fragmentsSwitcherListLayout.setBackgroundColor(getResources().getColor(R.color.BlackTransluscent));
                fragmentsSwitcherCalendarLayout.setBackgroundColor(getResources().getColor(R.color.Transparent));

                station.getColours().getPrimary();

                switcherListSelectedTag.setVisibility(View.VISIBLE);
                switcherCalendarSelectedTag.setVisibility(View.INVISIBLE);

                tracker.trackProgrammesViewType(stationIdSelectedInLanding, stationNameSlectedInLanding, "Shows List View");

            }
        }));

    }

    /**
     * Unlike the click handlers, only the selected switcher's background is set here; the other
     * keeps its layout default.
     */
    private void initProgrammesFragments() {
        if (isProgrammeScheduleViewDefault()) {
            ProgrammesListViewFragment programmesListViewFragment = new ProgrammesListViewFragment();
            programmesListViewFragment.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.fragments_holder, programmesListViewFragment, programmesListViewFragment.getClass().getName())
                    .commit();
            fragmentsSwitcherListLayout.setBackgroundColor(getResources().getColor(R.color.BlackTransluscent));

            switcherListSelectedTag.setVisibility(View.VISIBLE);
            switcherCalendarSelectedTag.setVisibility(View.INVISIBLE);
            tracker.trackProgrammesViewType(stationIdSelectedInLanding, stationNameSlectedInLanding, "Shows List View");

        } else {
            ProgrammesCalendarViewFragment calendarViewFragment = new ProgrammesCalendarViewFragment();
            calendarViewFragment.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.fragments_holder, calendarViewFragment, calendarViewFragment.getClass().getName())
                    .commit();
            fragmentsSwitcherCalendarLayout.setBackgroundColor(getResources().getColor(R.color.BlackTransluscent));

            switcherCalendarSelectedTag.setVisibility(View.VISIBLE);
            switcherListSelectedTag.setVisibility(View.INVISIBLE);
            tracker.trackProgrammesViewType(stationIdSelectedInLanding, stationNameSlectedInLanding, "Shows Calendar View");

        }

    }

    /**
     * True only when the resource string equals "list_view" exactly; any other value, including an
     * empty one, selects the calendar.
     */
    private boolean isProgrammeScheduleViewDefault() {
        return getResources().getString(R.string.programmes_default_view).equals("list_view");
    }

    /**
     * Ids of views in this activity's layout, returned for the inherited toolbar activity to use.
     */
    @Override
    public int getBackgroundImageViewId() {
        return R.id.programmes_fragments_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.programmes_fragments_title;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

}
