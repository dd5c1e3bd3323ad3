/*
 * Skips the current ad or track once a skip offset has passed on the stream clock. execute parses
 * "skipOffsetInMillis" and reads the skip source and stream info from InteractiveAdsManager. When
 * a stream source is found and the offset has not yet passed, it schedules skipRunnable on the
 * main looper. skip sends "skip" and, when canSkip allows, re-registers the EventSource under a
 * URL carrying a skip parameter. It then completes the action.
 */
package com.obleno.sdk.interactiveAds.actions2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.obleno.sdk.AdData;
import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.csapi.adinfo.vo.interactive.ActionElement;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.events.EventSource;
import com.obleno.sdk.events.Timestamped;
import com.obleno.sdk.interactiveAds.InteractiveAdsManager;
import com.obleno.sdk.interactiveAds.actions.BaseAction;

import java.util.Date;

public class SkipAction extends BaseAction {
    /**
     * In milliseconds, measured from streamStartTime on the stream clock. defaultSkipOffset of 0
     * means skip at once.
     */
    private long skipOffset;
    private long defaultSkipOffset = 0;

    private long streamStartTime = 0;
    private Timestamped streamSource;

    private AdData adData;
    private String skipSource;
    private com.obleno.sdk.Listener streamInfo;
    private Handler handler;

    /**
     * The handler delay runs on handler time while the offset is checked against the stream clock,
     * so the runnable rechecks and reposts for the remaining gap. Example: skipOffset 5000 and
     * elapsedTime 4200 repost after 800 ms.
     */
    private Runnable skipRunnable = new Runnable() {
        @Override
        public void run() {

            if (streamSource != null && elapsedTime() <= skipOffset) {
                handler.postDelayed(this, skipOffset - elapsedTime());
            } else {
                skip();
            }
        }
    };

    public SkipAction(ActionElement actionElement) {
        super(actionElement);
    }

    /**
     * Accepts three formats. A value with "%" is that share of the current ad's duration; "25%" of
     * 30000 gives 7500, multiplying before dividing. A value with ":" goes through Date.parse, and
     * anything else is plain milliseconds. Null, empty or unparsable input uses defaultSkipOffset.
     */
    private void parseSkipOffset(String offsetString) {
        if (offsetString == null || offsetString.isEmpty()) {
            skipOffset = defaultSkipOffset;
            return;
        }

        try {
            if (offsetString.contains("%")) {
                long percent = Long.parseLong(offsetString.replace("%", ""));
                long playerDuration = ((InteractiveAdsManager) SdkExecutors.getInteractiveAdsManager()).getCurrentAd().getDuration();
                skipOffset = playerDuration * percent / 100;
            } else if (offsetString.contains(":")) {
                skipOffset = Date.parse(offsetString);
            } else {
                skipOffset = Long.parseLong(offsetString);
            }
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Invalid skipOffsetInMillis:" + offsetString + " Default value will be used");
            skipOffset = defaultSkipOffset;
        }
    }

    /**
     * skipStream casts the clock to EventSource and re-registers it, so it needs a skip source and
     * an EventSource clock. When streamInfo.clock is non-null, streamSource was set to it in
     * execute.
     */
    private boolean canSkip() {
        return skipSource != null &&
                streamInfo != null &&
                streamInfo.clock != null &&
                streamInfo.clock instanceof EventSource;
    }

    private void skipStream() {

        if (canSkip()) {

            String params = null;

            // A skip source without "title" skips the ad by its id; one containing "title" is sent
            // Base64-encoded as the song to skip.
            if (!skipSource.contains("title")) {

                if (adData == null) {
                    adData = ((InteractiveAdsManager) SdkExecutors.getInteractiveAdsManager()).getCurrentAd();
                }

                params = "?ais_skipad=" + adData.getAdId();
            } else {

                try {
                    // NO_WRAP keeps the Base64 text on one line inside the query string.
                    params = "?ais_skipsong=" + new String(Base64.encode(skipSource.getBytes(), Base64.NO_WRAP), "UTF-8");
                } catch (Exception e) {
                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Could not decorate skip url with reason:" + e.getMessage());
                }
            }

            try {
                EventSource eventSource = (EventSource) streamSource;

                String streamName = eventSource.getName();
                // Drops the existing query string. A name without "?" is used as it is.
                int queryIndex = streamName.indexOf("?");
                String streamNameWithoutParameters = queryIndex >= 0 ? streamName.substring(0, queryIndex) : streamName;


                // The query string is replaced, not appended to. For example, "stream?x=1" is
                // re-registered as "stream?ais_skipad=42".
                eventSource.reset();
                eventSource.register(streamNameWithoutParameters + params, streamInfo);
            } catch (Exception e) {
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Could not skip AIS Stream with reason: " + e.getMessage());
            }
        }
    }

    /**
     * Call this only when streamSource is non-null. When the clock comes from SdkExecutors,
     * streamStartTime stays 0, so this returns the source's raw timestamp.
     */
    private long elapsedTime() {
        return streamSource.getTimestamp() - streamStartTime;
    }

    private void skip()
    {
        sendEvent("skip");
        skipStream();
        complete();
    }

    @Override
    public void execute(Context context) {

        if (action.getParams() != null) {
            parseSkipOffset(action.getParams().get("skipOffsetInMillis"));
        } else {
            skipOffset = defaultSkipOffset;
        }

        skipSource = ((InteractiveAdsManager) SdkExecutors.getInteractiveAdsManager()).getSkipSource();
        streamInfo = ((InteractiveAdsManager) SdkExecutors.getInteractiveAdsManager()).getStreamInfo();

        // With a clock in stream info, the start time is captured now, so the offset counts from
        // execute.
        if (streamInfo != null && streamInfo.clock != null) {
            streamSource = streamInfo.clock;
            streamStartTime = streamSource.getTimestamp();
        } else {
            streamSource = SdkExecutors.getStreamSource();
        }

        // With no source, or an offset already passed, skip runs at once on the calling thread.
        // Otherwise a main-looper handler is created here, and skipRunnable's repost relies on it.
        if (streamSource != null && elapsedTime() <= skipOffset) {
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(skipRunnable, skipOffset - elapsedTime());
        } else {
            skip();
        }
    }
}
