/*
 * Reports whether live station streams played normally or failed, as custom Answers analytics
 * events. onHandleIntent turns intents into values on a stop subject or an error subject, or
 * stores a reconnect flag in default shared preferences. onCreate joins the latest station map and
 * selected item into a matched station/item pair and subscribes each subject against it. A stop
 * during STATION playback logs a normal event with the stored reconnect flag, then clears the
 * flag. An error first probes a fixed host and the stream host on port 80, then logs an abnormal
 * event with the network type.
 */
package sg.vallavio.laylio.common.tracking;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.net.Socket;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

import sg.vallavio.LoggingSubscriber;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.stations.Station;
import sg.vallavio.utils.SelectedItemHelper;

public abstract class StreamHealthTracker extends IntentService {
    /**
     * Both subjects are created on every onCreate, even when tracking is disabled, so
     * onHandleIntent can always call onNext on them; with no subscriber the values are simply
     * dropped.
     */
    private PublishSubject<Boolean> stopEventSubject ;
    private PublishSubject<Boolean> errorEventSubject;

    /**
     * Host probed instead of the stream host when parsing the stream URL throws.
     */
    private static final String RA_DEMO_HOST = "fallback.audiohost.example";
    private static final String GOOGLE_HOST = "www.google.com";
    private static final String NORMAL_LISTENING_EVENT = "Normal_Listening";
    private static final String ABNORMAL_LISTENING_EVENT = "Abnormal_Listening";
    private static final int PORT = 80;

    private Subscription stopEventSubscription;
    private Subscription errorEventSubscription;

    private Observable<Map<String, List<Station>>> stationsObservable;

    private SelectedItemHelper selectedItemHelper;
    /**
     * Latest station whose id matches the selected item's playing station id, paired with that
     * item; only built when both identifiers are non-null.
     */
    private Observable<Tuple2<Station, SelectedItem>> stationWithSelectedItemObs;
    private String authority;
    private String productId;

    public StreamHealthTracker() {
        super(StreamHealthTracker.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        stopEventSubject = PublishSubject.create();
        errorEventSubject = PublishSubject.create();

        authority = getContentProviderAuthority();
        productId = getProductId();

        // A null authority or product id leaves the observables and both subscriptions unbuilt, so
        // stop and error events are never reported, though the reconnect flag is still stored.
        if (authority != null && productId != null) {

            stationsObservable = new StationsObservable(authority).create(getContentResolver());
            selectedItemHelper = new SelectedItemHelper(getApplicationContext(), productId, authority);

            // combineLatest reruns the matcher each time either the station map or the selected
            // item emits, once both have emitted at least once, so a new selection or a new
            // station list both refresh the pair.
            stationWithSelectedItemObs = Observable.combineLatest(stationsObservable, selectedItemHelper.getSelectedItemObservable(), new Func2<Map<String, List<Station>>, SelectedItem, Tuple2<Station, SelectedItem>>() {
                @Override
                public Tuple2<Station, SelectedItem> call(Map<String, List<Station>> groupedStations, SelectedItem selectedItem) {
                    // Find out which station matches the one in the selected item
                    for (Map.Entry<String, List<Station>> stations : groupedStations.entrySet()) {
                        for (Station station : stations.getValue()) {
                            // The first station found with an equal id wins; the search follows
                            // the map's own entry order.
                            if (station.getId().equals(selectedItem.getPlayingStationId())) {
                                return new Tuple2<>(station, selectedItem);
                            }
                        }
                    }
                    // No match, for example a selected item whose station is in no group, yields
                    // null instead of a pair.
                    return null;
                }
            }).filter(new NonNullFilter());

            // Both subscriptions read stationWithSelectedItemObs, so they must come after it is
            // assigned.
            subscribeToStopEventObs();
            subscribeToErrorEventObs();
        }
    }

    /**
     * Each known action is compared separately; intents that are null, lack an action or carry any
     * other action are ignored.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("action.event.STOP_STREAM")) {
                stopEventSubject.onNext(true);
            }
            if (intent.getAction().equals("action.event.STREAM_NOT_CONNECTABLE")) {
                errorEventSubject.onNext(true);
            }
            if (intent.getAction().equals("action.event.STREAM_HAS_RECONNECT")) {
                // A missing extra counts as no reconnect.
                setHasReconnect(intent.getBooleanExtra("param.HAS_RECONNECT", false));
            }
        }
    }

    /**
     * The key is the one sendHealthyStreamEvent reads and clears; commit() writes synchronously
     * rather than in the background as apply() would.
     */
    public void setHasReconnect(boolean hasReconnect) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .edit()
                        .putBoolean("param.HAS_RECONNECT", hasReconnect)
                        .commit();
    }

    private void subscribeToStopEventObs() {
        // The null check keeps a second call from adding a duplicate subscription that would log
        // every stop twice.
        if (stopEventSubscription == null) {

            stopEventSubscription = ObservableOps.mergeWithLatest(stopEventSubject, stationWithSelectedItemObs).subscribe(new LoggingSubscriber<Tuple2<Boolean, Tuple2<Station, SelectedItem>>>() {
                @Override
                public void onNext(Tuple2<Boolean, Tuple2<Station, SelectedItem>> stopAndStationAndSelectedItemTuple) {
                    // Only STATION playback is reported; the outer tuple's B is the station/item
                    // pair, whose A is the matched station and B the selected item.
                    if (stopAndStationAndSelectedItemTuple.getB().getB().getPlaybackType() == PlaybackType.STATION) {
                        final String streamUrl = stopAndStationAndSelectedItemTuple.getB().getA().getStream().getUriString();
                        sendHealthyStreamEvent(streamUrl);
                    }
                }
            });
        }
    }

    private void subscribeToErrorEventObs() {
        if (errorEventSubscription == null) {
            errorEventSubscription = ObservableOps.mergeWithLatest(errorEventSubject, stationWithSelectedItemObs).subscribe(new LoggingSubscriber<Tuple2<Boolean, Tuple2<Station, SelectedItem>>>() {
                @Override
                public void onNext(Tuple2<Boolean, Tuple2<Station, SelectedItem>> errorAndStationAndSelectedItemTuple) {
                    if (errorAndStationAndSelectedItemTuple.getB().getB().getPlaybackType() == PlaybackType.STATION) {
                        final String streamUrl = errorAndStationAndSelectedItemTuple.getB().getA().getStream().getUriString();
                        // Both probes open blocking sockets on the thread delivering the event, so
                        // the event is logged only after both connects finish or fail. Recording
                        // the fixed host beside the stream host lets the event tell a general loss
                        // of connectivity from a stream host that alone is down.
                        final boolean googleIsReachable = checkHostReachability(GOOGLE_HOST, PORT);
                        final boolean streamHostIsReachable = checkHostReachability(getStreamHost(streamUrl), PORT);
                        sendUnhealthyStreamEvent(googleIsReachable, streamHostIsReachable, streamUrl);
                    }
                }
            });
        }
    }

    /**
     * Returns Uri.getHost() for the stream URL, falling back to RA_DEMO_HOST only if parsing
     * throws.
     */
    private String getStreamHost(String streamUrl) {
        try {
            Uri streamUri = Uri.parse(streamUrl);
            String streamHost = streamUri.getHost();
            return streamHost;
        } catch (Exception e) {
            return RA_DEMO_HOST;
        }

    }

    private void sendUnhealthyStreamEvent(boolean googleReachable, boolean streamHostReachable, final String streamUrl) {
        CustomEvent streamUnhealthyEvent = new CustomEvent(ABNORMAL_LISTENING_EVENT);
        streamUnhealthyEvent.putCustomAttribute("stream_host_reachable", String.valueOf(streamHostReachable));
        streamUnhealthyEvent.putCustomAttribute("internet_reachable", String.valueOf(googleReachable));
        streamUnhealthyEvent.putCustomAttribute("stream_url", streamUrl);
        streamUnhealthyEvent.putCustomAttribute("network_type", getDeviceConnectivity());
        Answers.getInstance().logCustom(streamUnhealthyEvent);
        Log.i("XXX", "Unhealthy Event");
    }

    /**
     * Reads the flag, logs it with the stream URL, then resets it to false, so a reconnect is
     * reported with only the next healthy event after it was flagged.
     */
    private void sendHealthyStreamEvent(final String streamUrl) {
        final boolean hasReconnect =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("param.HAS_RECONNECT", false);
        CustomEvent streamHealthyEvent = new CustomEvent(NORMAL_LISTENING_EVENT);
        streamHealthyEvent.putCustomAttribute("has_reconnected", String.valueOf(hasReconnect));
        streamHealthyEvent.putCustomAttribute("stream_url", streamUrl);
        Answers.getInstance().logCustom(streamHealthyEvent);
        setHasReconnect(false);
        Log.i("XXX", "Healthy Event");
    }

    /**
     * Returns "wifi" when the Wi-Fi network is connected; otherwise "mobile" when the telephony
     * network type is one of the listed UMTS, EVDO, HSPA or LTE types, and "not_connected" for
     * every other type, for example EDGE, or when any call throws.
     */
    private String getDeviceConnectivity() {
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isConnected())
            {
                return "wifi";
            }
            else
            {
                TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                int networkType = mTelephonyManager.getNetworkType();
                switch (networkType)
                {
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "mobile";
                }
            }
        }
        catch (Exception ignored) {}
        return "not_connected";
    }

    /**
     * new Socket(host, port) connects inside the constructor and blocks until it succeeds or
     * fails, with no timeout set here; any exception, including an unknown host, returns false.
     */
    private boolean checkHostReachability(final String host, final int port) {
        try {
            Socket sock = new Socket(host, port);
            boolean isConnected = sock.isConnected();
            sock.close();
            return isConnected;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // IntentService stops itself once its queue is empty, so these subscriptions last only
        // until then; the next start runs onCreate and subscribes again.
        if (errorEventSubscription != null && !errorEventSubscription.isUnsubscribed()) errorEventSubscription.unsubscribe();
        if (stopEventSubscription != null && !stopEventSubscription.isUnsubscribed()) stopEventSubscription.unsubscribe();
    }

    /**
     * Returning null from this or getProductId disables tracking in onCreate.
     */
    public abstract String getContentProviderAuthority();

    public abstract String getProductId();
}
