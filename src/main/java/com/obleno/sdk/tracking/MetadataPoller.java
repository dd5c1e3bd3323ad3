/*
 * Long-polls a metadata endpoint derived from the stream URL on a background thread, backing off
 * on failures. Each JSON response can carry three things. Top-level keys from the first handled
 * response go to listeners as a map. A "metadata-list" is queued as AdwMetadata items in
 * pendingItems, which the main-looper handler then delivers one by one at their start times. A
 * base64 "live-reporting" payload is passed to an ImpressionTracker. The poll thread and the main
 * handler share pendingItems, listeners and the last-seen markers. start must precede polling, and
 * stop ends it and clears all handler callbacks.
 */
package com.obleno.sdk.tracking;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.obleno.sdk.AdwMetadata;
import com.obleno.sdk.Listener;
import com.obleno.sdk.MetadataListener;
import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.events.Timestamped;
import com.obleno.sdk.fetch.SdkUtils;
import com.obleno.sdk.ads.TrackingEvents;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.obleno.sdk.debug.LoggingBehavior.DEVELOPER_ERRORS;
import static com.obleno.sdk.debug.LoggingBehavior.ERRORS;
import static com.obleno.sdk.debug.LoggingBehavior.INFORMATIONAL;

/**
 * Long polls the metadata endpoint for metadata from the server.  Parses the
 * metadata list from the json and notifies all listeners that there's been
 * a change
 */
public class MetadataPoller {

    private static final String TAG = "d";

    private HttpURLConnection connection;
    private InputStream stream;
    private Thread pollThread;
    private boolean stopped;

    /**
     * Sent as If-None-Match on later requests; it is refreshed from the ETag header after each
     * non-empty 200 response.
     */
    private String etag = null;
    /**
     * Together with lastStartTime, this marks the newest item already queued, so that a later
     * response stops at it instead of queuing it again.
     */
    private String lastMetadata = "";
    private final long initialDelay = 1000;
    /**
     * The delay doubles after each failed response or IOException while it is below the cap: 1000,
     * 2000, ... 64000, 128000, then it stays put. A 200 response resets it to 1000.
     */
    private long retryDelay = 1000, maxRetryDelay = 120000; // 2 minutes
    /**
     * Counts consecutive responses other than 200 or 512; the tenth one stops the poller.
     * IOExceptions are not counted.
     */
    private int failureCount = 0, maxFailures = 10;
    /**
     * Adds &details=1 to requests and gates handleInitialData. It stays true until a 200 response
     * is handled while a listener is still alive.
     */
    private boolean firstRequest = true;

    private long lastStartTime;

    private boolean liveReporting;
    private Timestamped clock;
    private ImpressionTracker tracker;

    private boolean dispatchEnabled = true;

    private long latestStartTime;

    /**
     * -1 marks that no start time has been seen, so the first item's start always passes the >=
     * check in handleMetadataList.
     */
    public MetadataPoller() {
        lastStartTime = -1;
        latestStartTime = -1;
        pendingItems = new CopyOnWriteArrayList<AdwMetadata>();
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * The tracker is created lazily with the current clock; a null or empty parse result leaves it
     * untouched.
     */
    private void processLiveReporting(InputStream stream) {
        List<TrackingEvents> trackingEvents = TrackingEvents.TrackingParser.parse(stream);
        if (trackingEvents != null && trackingEvents.size() != 0) {
            if (tracker == null) {
                tracker = new ImpressionTracker(clock);
            }
            tracker.schedule(trackingEvents);
        }
    }

    private List<AdwMetadata> pendingItems;


    private void notifyItemsListeners(List<AdwMetadata> adwMetadataItems) {
        for (WeakReference<MetadataListener> ref : listeners) {
            MetadataListener li = ref.get();
            if (li != null) {
                li.onMetadataList(adwMetadataItems);
            }
        }
    }

    private void notifyMetadataListeners(Map<String, String> metadata) {
        for (WeakReference<MetadataListener> ref : listeners) {
            MetadataListener li = ref.get();
            if (li != null) {
                li.onMetadataMap(metadata);
            }
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Delivers only the head item. If the head starts at 10000 and the clock reads 9950, it
     * re-posts after max(50, 100) = 100 ms. Once the item is due, it is dispatched if dispatch is
     * enabled, removed, and sent to listeners as a one-element list, and the next head is armed
     * with a delay of at least 0.
     */
    private Runnable deliveryRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingItems.size() > 0) {
                final AdwMetadata adwMetadataItem = pendingItems.get(0);
                if (adwMetadataItem.startTime <= clock.getTimestamp()) {
                    if (dispatchEnabled) {
                        SdkExecutors.dispatch(adwMetadataItem);
                    }
                    pendingItems.remove(0);
                    notifyItemsListeners(new ArrayList<AdwMetadata>() {{ add(adwMetadataItem); }});
                    if (pendingItems.size() > 0) {
                        AdwMetadata md = pendingItems.get(0);
                        handler.postDelayed(this, Math.max(md.startTime - clock.getTimestamp(), 0));
                    }
                } else {
                    handler.postDelayed(this, Math.max(adwMetadataItem.startTime - clock.getTimestamp(), 100));
                }
            }
        }
    };

    private List<WeakReference<MetadataListener>> listeners;

    /**
     * Walks the array in order and stops at the first item whose decoded metadata and start equal
     * the previous response's marker, treating that item and all later ones as already queued. The
     * once-decoded text is used for the comparison, and a second UTF-8 decode builds the stored
     * item.
     */
    private void handleMetadataList(final JSONArray metadataList) throws JSONException {
        String newLastMetadata = lastMetadata;
        for (int i = 0; i <= metadataList.length() - 1; i++) {
            final JSONObject metadataObj = (JSONObject) metadataList.get(i);
            long startMs = Long.parseLong((String) metadataObj.get("start"));
            String urlDecodedMetadata = URLDecoder.decode((String) metadataObj.get("metadata"));
            if (urlDecodedMetadata.equals(lastMetadata) && startMs == lastStartTime) {
                break;
            }

            // The marker follows the item with the greatest start; on a tie, the later item in the
            // array wins.
            if (startMs >= latestStartTime) {
                latestStartTime = startMs;
                newLastMetadata = urlDecodedMetadata;
            }
            try {
                AdwMetadata adwMetadata = new AdwMetadata(null, URLDecoder.decode(urlDecodedMetadata, "UTF-8"), startMs);
                pendingItems.add(adwMetadata);
            } catch (Exception e) {
                Logger.log(ERRORS, TAG, TAG + ": could not add metadataItem with reason: " + e.getMessage());
            }
        }

        // With a clock, delivery is timed from the head item, and a head that is already due gets
        // a negative delay and runs at once. Without a clock, all pending items are flushed
        // together on the main thread.
        if (clock != null) {
            // Clears the delivery already queued before re-arming from the head of the list.
            handler.removeCallbacks(deliveryRunnable);
            if (!pendingItems.isEmpty()) {
                handler.postDelayed(deliveryRunnable, pendingItems.get(0).startTime - clock.getTimestamp());
            }
        } else if (hasLiveListeners()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because listeners may be collected between posting and
                    // running.
                    if (hasLiveListeners()) {
                        ArrayList<AdwMetadata> metadataItems = new ArrayList<>(pendingItems);
                        pendingItems.clear();
                        notifyItemsListeners(metadataItems);
                    }
                }
            });
        }

        // Committed only after the loop, so the check inside the loop compares every item with the
        // previous response's marker.
        lastStartTime = latestStartTime;
        lastMetadata = newLastMetadata;
    }

    /**
     * Runs once. It copies every top-level key except the two list keys, compared
     * case-insensitively, as a string: {"title":"X","metadata-list":[...]} becomes {title=X}.
     */
    private void handleInitialData(JSONObject data) throws JSONException {
        if (firstRequest) {
            firstRequest = false;

            final Map<String, String> metadata = new HashMap<>();
            Iterator<?> keys = data.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (!key.equalsIgnoreCase("metadata-list") && !key.equalsIgnoreCase("live-reporting")) {
                    metadata.put(key, String.valueOf(data.get(key)));
                }
            }
            if (metadata.size() > 0 && hasLiveListeners()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyMetadataListeners(metadata);
                    }
                });
            }
        }
    }

    /**
     * Also prunes cleared references. Removing through the list while iterating works because a
     * CopyOnWriteArrayList iterator walks a snapshot.
     */
    private boolean hasLiveListeners() {
        boolean hasListeners = false;
        for (Iterator<WeakReference<MetadataListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
            WeakReference<MetadataListener> ref = iterator.next();
            MetadataListener li = ref.get();
            if (li != null) {
                hasListeners = true;
            } else {
                listeners.remove(ref);
            }
        }
        return hasListeners;
    }

    private void stopTracker() {
        if (tracker != null) {
            tracker.cancelAll();
            tracker = null;
        }
    }

    /**
     * Nulls both fields, so repeated calls are harmless.
     */
    private void closeConnection() {
        try {
            if (stream != null) {
                stream.close();
                stream = null;
            }
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        } catch (Exception e) { /* close errors are ignored */ }
    }

    /**
     * Stops the polling thread
     */
    public void stop() {
        // The poll loop reads this flag, so it exits after its current request or sleep; the
        // thread is not interrupted.
        stopped = true;
        closeConnection();

        // Drops every pending delivery and posted notification on the main handler.
        handler.removeCallbacksAndMessages(null);
        stopTracker();

        Logger.log(INFORMATIONAL, TAG, "stop", Logger.Category.AUDIO_STREAM_ACCESS);
    }

    public void addListener(MetadataListener listener) {
        // The listener is held weakly, so the caller must keep its own reference. Adding the same
        // listener twice makes it receive every notification twice.
        listeners.add(new WeakReference<>(listener));
    }


    /**
     * Starts the long polling thread.
     *
     * @param streamUrl        is the stream url; its scheme and host are used to build the
     *                         metadata requests.
     * @param metadataListener holds the clock, the live reporting flag and the listener that
     *                         receives the metadata items
     */
    public void start(String streamUrl, Listener metadataListener) {
        // A missing clock with live reporting is only logged; start continues.
        if (metadataListener.clock == null && metadataListener.liveReporting) {
            Logger.log(DEVELOPER_ERRORS, TAG, TAG + ": player can not be null for Live Reporting");
        }
        if (streamUrl == null || streamUrl.isEmpty()) {
            Logger.log(DEVELOPER_ERRORS, TAG, TAG + ": url can not be null or empty ");
            return;
        }

        if (CookieHandler.getDefault() == null) {
            Logger.log(DEVELOPER_ERRORS, TAG, TAG + ": default Cookie Handler is not set ");
            return;
        }
        // The default handler must be a CookieManager for this cast to succeed.
        CookieManager cookieManager = (CookieManager) (CookieHandler.getDefault());
        List<HttpCookie> list = cookieManager.getCookieStore().get(URI.create(streamUrl));

        boolean isCookieExist = false;
        for (HttpCookie cookie : list) {
            // Polling begins only if the stream URI has a non-empty AISSessionId cookie. Each
            // early return above leaves the listener unregistered and no thread started.
            if ("AISSessionId".equals(cookie.getName()) && cookie.getValue() != null && !cookie.getValue().isEmpty()) {
                isCookieExist = true;
                break;
            }
        }

        if (!isCookieExist) {
            Logger.log(DEVELOPER_ERRORS, TAG, TAG + ": AISSessionId can not be null or empty ");
            return;
        }
        // State is set and the listener registered before the format check below, so a malformed
        // URL still leaves the listener registered.
        stopped = false;
        clock = metadataListener.clock;
        liveReporting = metadataListener.liveReporting;
        listeners.add(new WeakReference<>(metadataListener.metadataListener));

        String[] splitUrl = streamUrl.split("/");
        if (splitUrl.length < 3) {
            Logger.log(DEVELOPER_ERRORS, TAG, TAG + ": urlString has invalid format");
            return;
        }

        // The id is generated once per start, so every request made by this thread carries the
        // same value.
        final String metaUrlString = splitUrl[0] + "//" + splitUrl[2] + "/metadata?type=json&" +
                "aw_0_1st.cb" + "=" + SdkUtils.generateId() +
                "&longPolling=true" + (liveReporting ? "&liveReporting=true" : "");

        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {

                while (!stopped) {
                    try {
                        long requestStartMs = System.currentTimeMillis();

                        URL url = firstRequest ? new URL(metaUrlString + "&details=1") : new URL(metaUrlString);
                        if (firstRequest) {
                            Logger.log(INFORMATIONAL, TAG, "init", Logger.Category.AUDIO_STREAM_ACCESS, url.toString());
                        }

                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("Cache-Control", "no-cache");
                        // A held long poll that exceeds 120 s raises SocketTimeoutException, which
                        // is an IOException and so goes through the backoff path.
                        connection.setReadTimeout(120000);
                        connection.setConnectTimeout(120000);

                        if (etag != null && !etag.isEmpty()) {
                            connection.setRequestProperty("If-None-Match", etag);
                        }
                        if (connection.getResponseCode() == 200) {
                            retryDelay = initialDelay;
                            failureCount = 0;
                            String response = SdkUtils.readStream(connection.getInputStream(), 1024, "UTF-8");
                            if (response != null && !response.isEmpty()) {
                                JSONObject data = new JSONObject(response);
                                // Item metadata is parsed only while a listener is alive, and JSON
                                // errors in it are swallowed. A malformed top-level body, however,
                                // throws at the JSONObject constructor outside this try and ends
                                // polling through the Throwable handler.
                                if (hasLiveListeners()) {
                                    try {
                                        handleInitialData(data);
                                        if (data.has("metadata-list")) {
                                            final JSONArray metadataList = data.getJSONArray("metadata-list");
                                            handleMetadataList(metadataList);
                                        }
                                    } catch (JSONException je) { /* swallowed */ }
                                }
                                if (liveReporting && data.has("live-reporting")) {
                                    processLiveReporting(new ByteArrayInputStream(Base64.decode(data.getString("live-reporting"), Base64.DEFAULT)));
                                }
                                etag = connection.getHeaderField("ETag");
                            }
                        } else if (connection.getResponseCode() == 512) {
                            // a 512 response is not counted as a failure
                        } else {
                            // A 512 response skips this branch, so it neither grows the delay nor
                            // counts toward maxFailures.
                            if (retryDelay < maxRetryDelay) {
                                retryDelay *= 2;
                            }
                            failureCount++;
                            if (failureCount >= maxFailures) {
                                stop();
                                return;
                            }
                            if (connection != null && connection.getErrorStream() != null) {
                                // drain the error stream
                                SdkUtils.readStream(connection.getErrorStream(), 1024, "UTF-8");
                            }
                        }

                        // The connection is closed before sleeping, so no connection is held
                        // during the wait.
                        closeConnection();

                        long requestTime = System.currentTimeMillis() - requestStartMs;

                        // The wait tops up to retryDelay measured from the request's start: with a
                        // delay of 1000 and a 300 ms request it sleeps 700 ms, while a long poll
                        // held 30 s re-requests at once.
                        if (retryDelay > requestTime) {
                            Thread.sleep(retryDelay - requestTime);
                        }
                    } catch (IOException e) {
                        closeConnection();
                        if (retryDelay < maxRetryDelay) {
                            retryDelay *= 2;
                        }
                        try {
                            if (!stopped) {
                                Thread.sleep(retryDelay);
                            }
                        } catch (InterruptedException ie) {
                            // An interrupt during the backoff sleep ends the loop.
                            stopped = true;
                        }
                    } catch (Throwable t) {
                        // Any other error ends polling and cancels the tracker, but unlike stop it
                        // leaves the main handler's callbacks in place.
                        stopped = true;
                        closeConnection();
                        stopTracker();
                        Logger.log(ERRORS, TAG, "error", Logger.Category.AUDIO_STREAM_ACCESS, t.getMessage());
                    }
                }
            }
        });

        pollThread.setPriority(Thread.MAX_PRIORITY);
        pollThread.setName("com.obleno.MetadataLongPolling");
        pollThread.start();
    }


}
