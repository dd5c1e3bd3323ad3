package com.obleno.sdk.csapi.tracking.click;

import com.obleno.sdk.csapi.tracking.EventTracker2;

/**
 * A tracker of a custom click of the ad.
 */
public class CustomClick extends EventTracker2 {
    public CustomClick(String url, String trackerId) {
        super(url, trackerId);
    }
}
