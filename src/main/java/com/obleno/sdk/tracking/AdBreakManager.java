/*
 * Tracks whether an ad is playing and tells listeners when one starts and finishes. onAdChanged
 * detects a new ad by comparing its context with the last one seen, and an empty context ends the
 * ad. Ads with a positive duration also end through a timer posted on the main-thread handler.
 * forceFinish cancels that timer and reports a forced finish.
 */
package com.obleno.sdk.tracking;

import android.os.Handler;
import android.os.Looper;

import com.obleno.sdk.ads.AdKeyValues;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.List;

public class AdBreakManager {
    private static final String TAG = "a";
    public boolean active = false;
    private List<AdBreakListener> listeners = new ArrayList<AdBreakListener>();
    private volatile boolean started = false;
    private long startTime;
    private long playedMs;
    private long durationMs;
    private String currentAdId;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main thread once the ad's duration has passed and reports a normal finish.
     */
    private Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            notifyFinished(false);
        }
    };

    public AdBreakManager() {
        currentAdId = "";
    }

    /**
     * Listeners are called on the caller's thread, and active is cleared first so they see the new
     * state. This also runs when no ad is active, for example on an empty context.
     */
    private void notifyFinished(boolean forced) {
        active = false;
        if (listeners != null) {
            for (AdBreakListener listener : listeners) {
                listener.onAdFinished(forced);
            }
        }

        Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "adFinished", Logger.Category.AD_BREAK_DETECTION,
                "AdBreakManager >>>>>> adFinished");
    }

    private void notifyStarted(AdKeyValues adKeyValues) {
        active = true;
        if (listeners != null) {
            for(AdBreakListener listener: listeners) {
                listener.onAdStarted(adKeyValues);
            }
        }

        // Any timer from the previous ad is cancelled first, so a new ad never finishes at the old
        // ad's time. Example: a duration of 15000 posts finishTask 15 seconds later; a duration of
        // -1 posts none, and the ad ends only through onAdChanged or forceFinish.
        handler.removeCallbacks(finishTask);

        // ads with a known duration finish on their own
        if (adKeyValues.getDuration() > 0) {
            playedMs = 0;
            startTime = System.currentTimeMillis();
            durationMs = adKeyValues.getDuration();
            handler.postDelayed(finishTask, durationMs);
        }

        Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "adStarted", Logger.Category.AD_BREAK_DETECTION,
                "AdBreakManager >>>>>> adStarted");
    }

    public void forceFinish() {
        if(active) {
            // Removing the timer first keeps finishTask from reporting a second finish later.
            handler.removeCallbacks(finishTask);
            notifyFinished(true);
        }
    }

    public void addListener(AdBreakListener listener) {
        listeners.add(listener);
    }

    public void startIfTimed(AdKeyValues adKeyValues) {
        if(adKeyValues == null || adKeyValues.getDuration() <= 0) {
            return;
        }
        notifyStarted(adKeyValues);
    }

    public void onAdChanged(AdKeyValues adKeyValues) {
        if(adKeyValues == null) return;

        // Contexts are compared ignoring case; the same context again matches neither branch, so
        // repeated metadata does not restart the ad.
        if((adKeyValues.getContext() != null && adKeyValues.getContext().length() > 0) &&
                !adKeyValues.getContext().equalsIgnoreCase(currentAdId)) {
            notifyStarted(adKeyValues);
        } else
        if(adKeyValues.getContext() == null || adKeyValues.getContext().length() == 0) {
            notifyFinished(false);
        }

        // Updated after notifying, so the comparison above always uses the previous ad's context.
        currentAdId = adKeyValues.getContext() != null ? adKeyValues.getContext() : "";
    }

    public interface AdBreakListener {
        void onAdStarted(AdKeyValues adKeyValues);
        void onAdFinished(boolean forced);
    }
}
