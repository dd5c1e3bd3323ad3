/*
 * Fires batches of tracking-URL requests at the times given by TrackingEvents, measured against a
 * Timestamped clock. schedule merges new time-keyed URL lists into pendingUrls and arms
 * batchRunnable on the main-looper handler for the earliest key. batchRunnable fires every list
 * that is due, removes it, and re-arms itself for the next key. startBatch runs each list's
 * requests in order on the shared SDK executor, so no network I/O happens on the main thread.
 */
package com.obleno.sdk.tracking;

import android.os.Handler;
import android.os.Looper;

import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.events.Timestamped;
import com.obleno.sdk.ads.TrackingEvents;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.obleno.sdk.debug.LoggingBehavior.ERRORS;
import static com.obleno.sdk.debug.LoggingBehavior.INFORMATIONAL;

/**
 *
 * ImpressionTracker is used internally by obleno.SDK to control when impression request are scheduled.
 */
public class ImpressionTracker {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Timestamped clock;
    /**
     * Keys are clock timestamps in milliseconds; each value holds the URLs due at that time.
     */
    private Map<Long, List<String>> pendingUrls;

    public ImpressionTracker(Timestamped clock) {
        this.clock = clock;
        this.pendingUrls = new ConcurrentHashMap<>();
    }

    public void cancelAll() {
        handler.removeCallbacks(batchRunnable);
        pendingUrls.clear();
    }

    /**
     * Any response code other than 200 is logged as failed, and exceptions are logged rather than
     * thrown, so one bad URL does not stop the rest of its batch.
     */
    public void requestUrl(String urlAsString) {
        try {
            URL url = new URL(urlAsString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            if (urlConnection.getResponseCode() == 200) {
                Logger.log(INFORMATIONAL, "ImpressionTracker", "request completed (" + urlAsString + ")");
            } else {
                Logger.log(ERRORS, "ImpressionTracker", "request failed (" + urlAsString + ")");
            }
        } catch (MalformedURLException e) {
            Logger.log(ERRORS, "ImpressionTracker", "request failed - MalformedURLException: " + e);
        } catch (IOException e) {
            Logger.log(ERRORS, "ImpressionTracker", "request failed - IOException: " + e);
        }
    }

    public void schedule(List<TrackingEvents> trackingEvents) {

        // Disarms the earlier timer so that only one batchRunnable is pending after re-arming
        // below.
        this.handler.removeCallbacks(this.batchRunnable);

        for (TrackingEvents events : trackingEvents) {
            for (Map.Entry<Long, List<String>> entry : events.urlsByTime.entrySet()) {
                if (pendingUrls.containsKey(entry.getKey())) {
                    List<String> list = pendingUrls.get(entry.getKey());
                    // For a time that is already pending, the old URLs are appended to the new
                    // list, which then replaces it: pending {5000:[a]} plus new {5000:[b]} gives
                    // {5000:[b, a]}.
                    entry.getValue().addAll(list);
                }
                pendingUrls.put(entry.getKey(), entry.getValue());
            }
        }
        List<Long> sortedKeys = new ArrayList<>(pendingUrls.keySet());
        Collections.sort(sortedKeys);

        // The delay is the earliest key minus now; for example, key 5000 at clock 4200 arms the
        // runnable for 800 ms.
        this.handler.postDelayed(this.batchRunnable, sortedKeys.get(0) - clock.getTimestamp());
    }

    private Runnable batchRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingUrls.size() > 0) {
                List<Long> sortedKeys = new ArrayList<>(pendingUrls.keySet());
                Collections.sort(sortedKeys);
                // Stays at 100 ms when nothing was due, so an early wake-up waits at least 100 ms
                // before checking again; drops to 0 once a batch fires.
                long minDelay = 100;
                for (Map.Entry<Long, List<String>> entry : pendingUrls.entrySet()) {
                    if (entry.getKey() <= clock.getTimestamp()) {
                        startBatch(entry.getValue());
                        pendingUrls.remove(entry.getKey());
                        // A Long is passed here, so this removes by value rather than by index,
                        // keeping sortedKeys in step with pendingUrls; with keys 1000 and 3000 at
                        // clock 1500, 1000 fires and the next run is armed 1500 ms ahead.
                        sortedKeys.remove(entry.getKey());
                        minDelay = 0;
                    }
                }
                if (pendingUrls.size() > 0) {
                    handler.postDelayed(this, Math.max(sortedKeys.get(0) - (clock.getTimestamp()), minDelay));
                }
            }
        }
    };

    public void startBatch(final List<String> urls) {
        Logger.log(INFORMATIONAL, "ImpressionTracker", "------ startABatchOfURLReq urls = " + urls.toString());
        try {
            SdkExecutors.executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (String url : urls) {
                        requestUrl(url);
                    }
                    Logger.log(INFORMATIONAL, "ImpressionTracker", "All operations in batch complete!");
                }
            });
        } catch (Exception e) {
            Logger.log(INFORMATIONAL, "ImpressionTracker", "startABatchOfURLRequests() exception=" + e.toString());
        }
    }
}
