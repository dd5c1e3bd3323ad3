package com.obleno.sdk.csapi.tracking.events;

import com.obleno.sdk.csapi.tracking.EventTracker2;

/**
 * A tracker of one named playback event of an ad (start, quartiles, complete, custom events).
 */
public class TrackingEvent extends EventTracker2 {
    public TrackingEvent(String url, String trackerId) {
        super(url, trackerId);
    }
}
