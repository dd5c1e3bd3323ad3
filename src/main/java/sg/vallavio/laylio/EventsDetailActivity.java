/*
 * Shows one event in detail: title, description, date and time range, a map with a marker and an
 * address, a link and an image. Tapping the image or the link opens the link in WebViewActivity.
 * onCreate inflates the layout, binds the views and builds an EventsObservable query from the item
 * id and parent id in the launching intent, and onResume subscribes to it. Each emitted Event
 * shows or hides each section by whether its field is null, places a map marker through
 * getMapAsync, reverse-geocodes the address on an io thread and formats dates through UTC into the
 * device zone. A second subscription joins image and link clicks with the event stream to launch
 * the web view.
 */
package sg.vallavio.laylio;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import sg.vallavio.ObservableOps;
import sg.vallavio.config.events.Event;
import sg.vallavio.config.listeners.EventsObservable;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

public class EventsDetailActivity extends ToolbarActivityWithSubscriptions {
    private TextView title;
    private ImageView eventImg;
    private TextView eventDescription;
    private TextView eventDates;
    private TextView eventTime;
    private TextView eventLocation;
    private RelativeLayout mapHolder;
    private MapFragment mapFragment;
    private TextView eventLocationDescription;
    private TextView eventLink;
    private Observable<Event> eventObservable;
    private Observable<View> imgClicksObservable;
    private Observable<View> linkClicksObservable;
    private ScrollView eventScrollView;
    private ImageView ghostMap;
    /**
     * Position of the latest event that has a location; onNext writes it before calling
     * getMapAsync, and the map-ready callback reads the field, so it uses whatever value the field
     * holds when the map becomes ready.
     */
    private LatLng latLng;
    private TextView eventLinkLabel;
    private TextView eventTitle;
    private AbstractTracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = (new TrackerFactory()).getTracker(this);
        // The layout must be set before initViews, whose findViewById calls would otherwise return
        // null. initViews must run before initObservables, which wraps eventImg and eventLink in
        // click streams.
        setContentView(R.layout.events_detail_layout);
        initViews();
        initObservables();

        // The default here is 3, not 2 as in EventsActivity, but either way only an explicit 1
        // tracks the open-screen event.
        if(getIntent().getIntExtra("tier_of_a_task", 3) == 1){
            tracker.trackEventOpenScreen();
        }
    }

    private void initObservables(){
        // "selected_item" is the event id and "selected_item_parent_id" is the type passed to
        // selectById; EventsActivity fills the latter with its parent id.
        final String selectedItemId = getIntent().getStringExtra("selected_item");
        final String providerAuthority = getResources().getString(R.string.contentprovider_authority);
        final String selectedType = getIntent().getStringExtra("selected_item_parent_id");

        eventObservable = new EventsObservable(providerAuthority)
            .selectById(selectedType, selectedItemId,
                    this, getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());

        imgClicksObservable = ObservableOps.clicks(eventImg);
        linkClicksObservable = ObservableOps.clicks(eventLink);
    }

    private void initViews(){
        title = (TextView)findViewById(R.id.title_label);
        eventImg = (ImageView)findViewById(R.id.event_image);
        eventDescription = (TextView)findViewById(R.id.event_description);
        eventDates = (TextView)findViewById(R.id.event_dates);
        eventTime = (TextView)findViewById(R.id.event_time);
        eventLocation = (TextView)findViewById(R.id.event_location);
        // The map is a platform MapFragment taken from getFragmentManager(), while the loaders use
        // the support loader manager.
        mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.google_map);
        mapHolder = (RelativeLayout)findViewById(R.id.map_holder);
        eventLink = (TextView)findViewById(R.id.event_link);
        eventScrollView = (ScrollView)findViewById(R.id.event_content_scrollview);
        ghostMap = (ImageView)findViewById(R.id.ghost_map);
        eventTitle = (TextView)findViewById(R.id.event_title);
        eventLinkLabel =  (TextView)findViewById(R.id.event_link_label);
        eventLocationDescription = (TextView)findViewById(R.id.event_location_description);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes on each onResume; every Event emitted fills the views below.
        addSubscriptions(eventObservable.subscribe(new CrashlyticsLoggingSubscriber<Event>() {
            @Override
            public void onNext(Event theEvent) {

                tracker.trackEventsDetailView("", theEvent.getTitle(), theEvent.getId(), " ");

                // Only the label's visibility is toggled; the link text is set only when a link
                // exists.
                if(theEvent.getLink() != null){
                    eventLink.setText(theEvent.getLink().toString());
                    eventLinkLabel.setVisibility(View.VISIBLE);
                }else{
                    eventLinkLabel.setVisibility(View.GONE);
                }

                eventTitle.setText(theEvent.getTitle());

                if(theEvent.getDescription() == null) {
                    eventDescription.setVisibility(View.GONE);
                }else {
                    eventDescription.setVisibility(View.VISIBLE);
                    eventDescription.setText(theEvent.getDescription());

                }

                // Both ends are needed because setDateTimeView formats a range, so one missing end
                // hides the date and time lines together.
                if(theEvent.getStart() == null || theEvent.getEnd() == null) {
                    eventDates.setVisibility(View.GONE);
                    eventTime.setVisibility(View.GONE);
                }else{
                    eventDates.setVisibility(View.VISIBLE);
                    eventTime.setVisibility(View.VISIBLE);
                    setDateTimeView(theEvent.getStart(), theEvent.getEnd(), eventDates, eventTime);
                }

                if(theEvent.getLocation() != null){

                    // Only the update-required status shows the alert; every other status,
                    // including unavailable, goes on to set up the map.
                    if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) ==
                            ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED){
                        showGooglePlayServicesAlert();
                    }

                    // Stored in the field rather than a local because the callback below reads
                    // latLng when the map is ready.
                    latLng = new LatLng(theEvent.getLocation().getLatitude(),
                            theEvent.getLocation().getLongitude());
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            // add marker
                            MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                            // The marker is placed at the event position, then the camera centres
                            // there at zoom level 17 with zoom controls and the my-location button
                            // enabled.
                            googleMap.addMarker(markerOptions);
                            // move camera
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                            // enable zoom
                            googleMap.getUiSettings().setZoomControlsEnabled(true);
                            // enable current location button
                            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                        }
                    });

                    // set location description
                    if(theEvent.getLocation().getDescription() == null ||
                            theEvent.getLocation().getDescription().isEmpty()){
                        // A null or an empty description hides the line; otherwise the text is
                        // inserted into the event_location_description format string.
                        eventLocationDescription.setVisibility(View.GONE);
                    }else{
                        eventLocationDescription.setText(getResources()
                                .getString(R.string.event_location_description,
                                        theEvent.getLocation().getDescription()));
                    }

                    // set address, looked up off the main thread
                    final LatLng eventLatLng = latLng;
                    // The final copy pins this event's position for the io-thread call, even if a
                    // later event reassigns latLng before the call runs.
                    addSubscriptions(Observable.fromCallable(new Callable<String>() {
                        @Override
                        public String call() {
                            // getAddress returns an empty string on any failure, so onNext still
                            // receives a string and the location line shows the format with an
                            // empty address.
                            return getAddress(eventLatLng, 1);
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new CrashlyticsLoggingSubscriber<String>() {
                        @Override
                        public void onNext(String address) {
                            // Because of observeOn(mainThread) this setText runs on the UI thread,
                            // while the geocoding itself ran on Schedulers.io().
                            eventLocation.setText(getResources().getString(R.string.event_location, address));
                        }
                    }));
                    mapHolder.setVisibility(View.VISIBLE);
                    eventLocation.setVisibility(View.VISIBLE);
                    // setOnTouchListener replaces any earlier listener, so repeated events with a
                    // location leave a single listener on ghostMap.
                    setMapScrollableInScrollView(eventScrollView, ghostMap);
                }else{
                    mapHolder.setVisibility(View.GONE);
                    eventLocation.setVisibility(View.GONE);
                }

                // With no URL the image is made INVISIBLE, which keeps its space in the layout,
                // rather than GONE.
                URL imgURL = ImageSelector.getDisplayImageURL(theEvent.getImages(),
                        4, 1,  theEvent.getImage());
                if(imgURL == null){
                    eventImg.setVisibility(View.INVISIBLE);
                }else{
                    // Picasso loads the image asynchronously into eventImg.
                    Picasso.get().load(imgURL.toString()).into(eventImg);
                }


            }
        }));

        // Clicks on either the image or the link are merged into one stream and passed with
        // eventObservable to ObservableOps.mergeLatestWithClickstream; each Event that it emits
        // launches the web view.
        addSubscriptions(ObservableOps.mergeLatestWithClickstream(
                Observable.merge(imgClicksObservable, linkClicksObservable),
                eventObservable
        ).subscribe(new CrashlyticsLoggingSubscriber<Event>() {

            @Override
            public void onNext(Event theEvent) {

                Intent i = new Intent(EventsDetailActivity.this, WebViewActivity.class);
                // Sends getLinkString(), not the getLink() value shown in eventLink, as
                // WebViewActivity's "selected_item" extra.
                i.putExtra("selected_item", theEvent.getLinkString());
                startActivity(i);
            }
        }));
    }

    // get address as string from latlng
    private String getAddress(LatLng latLng, int maxResults){
        // Geocoder.getFromLocation blocks until it returns, so it is called on an io thread.
        Geocoder geocoder = new Geocoder(this);
        // The empty string is the result whenever the geocoder throws, returns null or an empty
        // list, or the first address is null.
        String addressLine = "";

        try {
            // With maxResults 1 the list holds at most one address, and only its first address
            // line is used.
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, maxResults);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);

                if (address != null) {
                    addressLine = address.getAddressLine(0);
                }
            }
        }catch (IOException e){
            e.getMessage();
        }

        return addressLine;
    }

    /**
     * Fills dateView with one date or a from-to pair, and timeView with the start and end times,
     * using date and time patterns read from string resources.
     */
    private void setDateTimeView(LocalDateTime start, LocalDateTime end,
                                 TextView dateView, TextView timeView){

        // translate through UTC
        DateTime dtStart = new DateTime(start.toString(), DateTimeZone.UTC).withZone(DateTimeZone.getDefault());
        // LocalDateTime.toString() gives ISO text with no zone, which this constructor reads as
        // UTC before withZone shifts it to the device zone. For example, 10:00 to 20:00 on one
        // day, on a device at UTC+8, becomes 18:00 to 04:00 the next day.
        DateTime dtEnd = new DateTime(end.toString(), DateTimeZone.UTC).withZone(DateTimeZone.getDefault());

        // get can start/end days be different
        int dayDifference = dtEnd.getDayOfYear() - dtStart.getDayOfYear();

        DateTimeFormatter dateFormatter = DateTimeFormat.forPattern(
                getResources().getString(R.string.date_pattern));

        DateTimeFormatter timeFormatter = DateTimeFormat.forPattern(
                getResources().getString(R.string.time_pattern));

        String startDate = dtStart.toString(dateFormatter);
        String startTime = dtStart.toString(timeFormatter);
        String endDate = dtEnd.toString(dateFormatter);
        String endTime = dtEnd.toString(timeFormatter);

        // dayDifference compares local day-of-year, so the example above gives 1 and picks
        // event_date_different with both dates, while 0 picks event_date_same with the start date
        // only.
        if(dayDifference == 0){ // start and end on same day
            dateView.setText(getResources().getString(R.string.event_date_same, startDate));
        }else{
            dateView.setText(getResources().getString(R.string.event_date_different, startDate, endDate));
        }

        // The time line always shows both start and end times, whether or not the days differ.
        timeView.setText(getResources().getString(R.string.event_time, startTime, endTime));

    }

    // in order to allow scrolling on a map in a scrollable view
    // the ghost map is a hack to absorb the touch event at the right time
    private void setMapScrollableInScrollView(final ScrollView scrollView, final ImageView ghostMap){
        // Returning false on DOWN and MOVE leaves the event unconsumed so it can reach the views
        // behind ghostMap, while the ScrollView is barred from stealing the gesture; UP lifts that
        // bar and consumes the event.
        ghostMap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    // Any other action, such as a cancel, is consumed and leaves the ScrollView's
                    // interception setting as it was.
                    default:
                        return true;
                }
            }
        });
    }

    // if google play services needs to be updated
    private void showGooglePlayServicesAlert(){
        // A new dialog is built and shown for each emitted event that finds the update-required
        // status.
        new AlertDialog.Builder(this)
                .setTitle(R.string.google_play_update_title)
                .setMessage(R.string.google_play_update_msg)
                .setPositiveButton(R.string.google_play_update_positive_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // take user to Google Play Services Page
                                try {
                                    // Tries the app URI first; if no activity handles it,
                                    // ActivityNotFoundException triggers the web URI instead.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                            getResources().getString(R.string.google_play_uri_app))));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                            getResources().getString(R.string.google_play_uri_web))));
                                }
                                // The dialog is dismissed after either launch path.
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.alert_dialog_negative_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    @Override
    public int getBackgroundImageViewId(){
        return R.id.content_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        // Returns title_label, the same view that initViews stores in the title field.
        return R.id.title_label;
    }

    @Override
    public int getToolbarId(){return  R.id.toolbar;}
}
