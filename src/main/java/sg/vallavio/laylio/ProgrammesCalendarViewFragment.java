/*
 * Shows a station's programme schedule as a grid of weekday headers that expand in place to list
 * that day's programmes. onCreate builds the programme and station streams, onCreateView sets up
 * the grid, and onResume subscribes to them. Each programme emission rebuilds the master list in
 * recyclerViewItems, with each header followed by its programmes, and resets the adapter to seven
 * collapsed headers. Clicking a header copies that day's items, sorted by start time, from the
 * master list into the list shown, or removes them again; clicking a programme opens
 * ProgrammesDetailActivity.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.config.Image;
import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.programmes.Showtime;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.utils.ShowtimeUtils;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.ImageFinder;
import sg.vallavio.utils.SelectedItemHelper;

public class ProgrammesCalendarViewFragment extends FragmentWithSubscriptions {

    private RecyclerView programmesRecyclerView;
    private Observable<List<Programme>> programmesObservable;
    private Observable<List<Station>> stationsObservable;
    private ProgrammesCalendarViewAdapter adapter;
    private SelectedItemHelper selectedItemHelper;
    private AbstractTracker tracker;
    /**
     * Master list of every weekday header followed by that day's programme items; the list shown
     * holds only headers plus any expanded days, and expansion reads its items from here.
     */
    private List<RecyclerViewItem> recyclerViewItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String authority = getResources().getString(R.string.contentprovider_authority);
        // Programmes under the parent id passed in the fragment arguments, delivered on the main
        // thread because the subscriber's onNext touches the adapter.
        programmesObservable = new ProgrammesObservable(authority)
                .selectByParentId(getArguments().getString("selected_item_parent_id"), getActivity(), getLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());

        // The product_id resource serves as the station id both for the station query and for the
        // selected-item helper.
        final String stationId = getResources().getString(R.string.product_id);
        stationsObservable = new StationsObservable(authority).selectByParentId(stationId, getActivity(), getLoaderManager());
        selectedItemHelper = new SelectedItemHelper(getContext(), stationId, authority);
        // Created once here so the same list instance is kept while setRecyclerViewItems refills
        // it.
        recyclerViewItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.programmes_schedule_fragment_layout, null);

        programmesRecyclerView = (RecyclerView) rootView.findViewById(R.id.programmes_calendar_list);
        // Starts empty; items arrive only once the programme subscription in onResume emits.
        adapter = new ProgrammesCalendarViewAdapter(getActivity(), new ArrayList<RecyclerViewItem>());
        programmesRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
        programmesRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.content_columns)));
        programmesRecyclerView.setHasFixedSize(true);
        programmesRecyclerView.setAdapter(adapter);

        tracker = new TrackerFactory().getTracker(this.getActivity());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.trackProgrammesCalendarView("Calendar View");
        Observable selectedStationItemObservable = selectedItemHelper.getSelectedItemObservable();

        // Pairs the latest selected station with the latest station list through PairUp and hands
        // each pair to the subscriber that recolours the adapter's ripples; combineLatest emits
        // only after both streams have emitted at least once.
        addSubscription(Observable.combineLatest(selectedStationItemObservable, stationsObservable, new PairUp())
                .observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));

        addSubscription(programmesObservable
                .subscribe(new CrashlyticsLoggingSubscriber<List<Programme>>(){
                    @Override
                    public void onNext(List<Programme> programmes) {
                        // Each emission rebuilds the master list and resets the adapter to fresh
                        // collapsed headers, so any open day closes whenever the programme data
                        // changes.
                        setRecyclerViewItems(createProgrammesCalendarList(programmes));
                        adapter.setItems(createWeekdayItems());
                    }
                }));

        addSubscription(adapter.getItemClickSubject()
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<RecyclerViewItem, List<RecyclerViewItem>>>() {
                    @Override
                    public void onNext(Tuple2<RecyclerViewItem, List<RecyclerViewItem>> tuple) {
                        final RecyclerViewItem recyclerViewItem = tuple.getA();
                        final List<RecyclerViewItem> currentItems = tuple.getB();
                        // Position in the list carried by the click event, not in the master list;
                        // an expanded day's items are inserted right after it.
                        final int positionOfSelectedItem = currentItems.indexOf(recyclerViewItem);
                        // A non-null id marks a programme item; the else branch handles weekday
                        // headers.
                        if (recyclerViewItem.getId() != null) {
                            Intent intent = new Intent(getActivity(), ProgrammesDetailActivity.class);
                            intent.putExtra("selected_item", recyclerViewItem.getId());
                            intent.putExtra("selected_item_parent_id", getArguments().getString("selected_item_parent_id"));
                            // The next screen gets this fragment's tier plus one, so a tier of 2
                            // here passes 3.
                            intent.putExtra("tier_of_a_task", getArguments().getInt("tier_of_a_task") + 1);
                            startActivity(intent);
                        } else {
                            ProgrammesWeekdayItem weekdayItem = null;
                            if (recyclerViewItem.getRecyclerViewItemType() == 1) {
                                weekdayItem = (ProgrammesWeekdayItem) recyclerViewItem;
                            }

                            // Items are looked up by weekday in the master list, because the
                            // headers in the shown list are separate objects made by
                            // createWeekdayItems.
                            List<ProgrammesCalendarViewItem> itemsOfWeekday = getCalendarItemsBetweenWeekDayItems(weekdayItem);
                            if (!weekdayItem.isExpanded()) {
                                //if the selected weekday item is not expanded
                                currentItems.addAll(positionOfSelectedItem + 1, itemsOfWeekday);
                                // The click event's list is edited in place, so the adapter is
                                // told to redraw before the header's flag is flipped.
                                adapter.notifyDataSetChanged();
                                weekdayItem.setExpanded(true);
                            } else {
                                //if its expanded, collapse by removing everything between the monday and tuesday items
                                currentItems.removeAll(itemsOfWeekday);
                                // removeAll matches with equals, which ProgrammesCalendarViewItem
                                // leaves as identity; this works because the same master-list
                                // objects that expansion inserted are the ones removed.
                                adapter.notifyDataSetChanged();
                                weekdayItem.setExpanded(false);
                            }
                        }
                    }
                }));
    }

    /**
     * Clears and refills rather than reassigning, so the field keeps its list instance;
     * synchronized so two calls cannot interleave their clear and addAll.
     */
    private synchronized void setRecyclerViewItems(List<RecyclerViewItem> recyclerViewItems) {
        this.recyclerViewItems.clear();
        this.recyclerViewItems.addAll(recyclerViewItems);
    }

    /**
     * Returns the programme items between the given weekday's header and the next header in the
     * master list, sorted by start time. For example, with Monday at 0, two items, and Tuesday at
     * 3, the range is 1 to 3. For Sunday, the last header, no later header is found,
     * indexOfNextWeekday becomes 0 and the else branch takes everything after Sunday to the end.
     */
    private List<ProgrammesCalendarViewItem> getCalendarItemsBetweenWeekDayItems(ProgrammesWeekdayItem weekdayItem) {
        int indexOfWeekdayItem = 0, indexOfNextWeekday = 0;
        //get the index of the first matching weekdayitem in recyclerViewItems
        for (indexOfWeekdayItem = 0; indexOfWeekdayItem < recyclerViewItems.size(); ++indexOfWeekdayItem) {
            // Compares the weekday value rather than the object, since the argument comes from the
            // shown list, not the master list.
            if (recyclerViewItems.get(indexOfWeekdayItem).getRecyclerViewItemType() == 1 &&
                    ((ProgrammesWeekdayItem) recyclerViewItems.get(indexOfWeekdayItem)).getWeekOfDay() == weekdayItem.getWeekOfDay()) {
                break;
            }
        }
        //no matching weekday item found -> fall back to the first index
        if (indexOfWeekdayItem >= recyclerViewItems.size()) {
            indexOfWeekdayItem = 0;
        }

        //if this indexOfWeekdayItem isn't the last element in recyclerViewItems -> set the target to be the next element
        if (indexOfWeekdayItem < recyclerViewItems.size() - 1) {
            indexOfNextWeekday = indexOfWeekdayItem + 1;
            //the next element should be a weekday item
            for (; indexOfNextWeekday < recyclerViewItems.size(); ++indexOfNextWeekday) {
                if (recyclerViewItems.get(indexOfNextWeekday).getRecyclerViewItemType() == 1)
                    break;
            }
            //no following weekday item found -> mark with 0
            if (indexOfNextWeekday >= recyclerViewItems.size()) {
                indexOfNextWeekday = 0;
            }
        } else {
            indexOfNextWeekday = recyclerViewItems.size();
        }

        List<ProgrammesCalendarViewItem> programmesCalendarViewItemList = new ArrayList<>();

        // A found header leaves the next index above the weekday's index; 0 means none was found.
        if (indexOfWeekdayItem <= indexOfNextWeekday) {
            List<RecyclerViewItem> itemsOfWeekdayInclusive = recyclerViewItems.subList(indexOfWeekdayItem + 1, indexOfNextWeekday);
            for (RecyclerViewItem recyclerViewItem : itemsOfWeekdayInclusive) {
                if (recyclerViewItem.getRecyclerViewItemType() == 2) { //recycler view item type 2 stands for PROGRAMMECALENDARVIEWITEM
                    programmesCalendarViewItemList.add((ProgrammesCalendarViewItem) recyclerViewItem);
                }
            }
        } else {
            //no following weekday item was found, so take everything up to the end of the list
            if (indexOfNextWeekday == 0) {
                List<RecyclerViewItem> itemsOfWeekdayExclusive = recyclerViewItems.subList(indexOfWeekdayItem + 1, recyclerViewItems.size());
                for (RecyclerViewItem recyclerViewItem : itemsOfWeekdayExclusive) {
                    if (recyclerViewItem.getRecyclerViewItemType() == 2) { //recycler view item type 2 stands for PROGRAMMECALENDARVIEWITEM
                        programmesCalendarViewItemList.add((ProgrammesCalendarViewItem) recyclerViewItem);
                    }
                }
            }
        }

        // Sorting is needed because createProgrammesCalendarList leaves each day's items in
        // reverse order of insertion.
        return sortCalendarItemByShowtime(programmesCalendarViewItemList);
    }

    //return list of RecyclerViewItems comprising weekdayheaders + programme calendar items
    private List<RecyclerViewItem> createProgrammesCalendarList(List<Programme> listOfProgramme) {
        // Starts from the seven headers; every showtime adds one item after the header for its
        // weekday, so a programme airing Monday and Thursday appears under both.
        List<RecyclerViewItem> recyclerViewItems = createWeekdayItems();
        for (Programme programme : listOfProgramme) {
            // One finder per programme, shared by all its showtimes.
            ImageFinder imageFinder = new ImageFinder(programme.getImages().toArray(new Image[programme.getImages().size()]));
            for (Showtime showtime : programme.getShowtimes()) {
                //loop through the whole recyclerViewItems to find matching weekday -> then add ProgrammeCalendarViewItem to the list
                for (int index = 0; index < recyclerViewItems.size(); ++index) {
                    RecyclerViewItem recyclerViewItem = recyclerViewItems.get(index);
                    if (recyclerViewItem.getRecyclerViewItemType() == 1) { // 1 stands for a ProgrammeWeekdayItem
                        ProgrammesWeekdayItem weekdayItem = (ProgrammesWeekdayItem) recyclerViewItem;
                        int showtimeDay = ShowtimeUtils
                                .convertShowtimeToDateTimeWithTimeZone(showtime)
                                .getA()
                                .getDayOfWeek();
                        // Compares the ISO day of the showtime's start, 1 for Monday to 7 for
                        // Sunday, with the header's number.
                        if (showtimeDay == weekdayItem.getWeekOfDay().getWeekdayIso()) {
                            // Inserting right after the header pushes earlier items of that day
                            // down, so a day ends up in reverse order; the new item is type 2, so
                            // the loop passes over it without matching.
                            recyclerViewItems.add(index + 1, programmeToProgrammeCalendarItem(programme, showtime, imageFinder));
                        }
                    }
                }
            }
        }
        return recyclerViewItems;
    }

    //in ascending order, lower to higher
    private List<ProgrammesCalendarViewItem> sortCalendarItemByShowtime(List<ProgrammesCalendarViewItem> programmesCalendarViewItems) {
        // Only start times, the first element of each interval, are compared; items with equal
        // starts keep their order because Collections.sort is stable.
        Collections.sort(programmesCalendarViewItems, new Comparator<ProgrammesCalendarViewItem>() {
            @Override
            public int compare(ProgrammesCalendarViewItem lhs, ProgrammesCalendarViewItem rhs) {
                return lhs.getProgrammeTime().getA().compareTo(rhs.getProgrammeTime().getA());
            }
        });
        return programmesCalendarViewItems;
    }

    @NonNull
    private List<RecyclerViewItem> createWeekdayItems() {
        // Builds new header objects on every call, all collapsed, in enum order from Monday to
        // Sunday.
        List<RecyclerViewItem> recyclerViewItems = new ArrayList<>();
        WeekOfDay[] weekOfDayValues = WeekOfDay.values();
        for (WeekOfDay weekday : weekOfDayValues) {
            recyclerViewItems.add(new ProgrammesWeekdayItem(weekday, false));
        }
        return recyclerViewItems;
    }

    private ProgrammesCalendarViewItem programmeToProgrammeCalendarItem(Programme programme, Showtime showtime, ImageFinder imageFinder) {
        Image image = imageFinder.findImage(100, 100);
        // When no image is found for a 100 by 100 request the URL stays null, and getURLString
        // later returns null.
        URL imageUrl = image != null ? imageFinder.findImage(100, 100).getUrl() : null;

        return new ProgrammesCalendarViewItem(programme.getId(),
                imageUrl,
                ShowtimeUtils.convertShowtimeToLocalTimeWithTimeZone(showtime),
                programme.getName(),
                programme.getSubtitle());
    }

    /**
     * Header days in display order; weekdayIso uses ISO numbering so it can be compared directly
     * with a showtime start's day of week.
     */
    public enum WeekOfDay {
        MONDAY(1),
        TUESDAY(2),
        WEDNESDAY(3),
        THURSDAY(4),
        FRIDAY(5),
        SATURDAY(6),
        SUNDAY(7);

        private int weekdayIso;

        WeekOfDay(int weekdayIso) {
            this.weekdayIso = weekdayIso;
        }

        public int getWeekdayIso() {
            return weekdayIso;
        }
    }
}
