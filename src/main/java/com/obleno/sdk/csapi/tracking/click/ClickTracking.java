package com.obleno.sdk.csapi.tracking.click;

import com.obleno.sdk.csapi.tracking.EventTracker2;

/**
 * A tracker fired when the ad is clicked.
 */
public class ClickTracking extends EventTracker2 {
    public ClickTracking(String url, String trackerId) {
        super(url, trackerId);
    }
}
