package com.obleno.sdk.csapi.tracking.events;

import com.obleno.sdk.csapi.tracking.EventTracker2;

/**
 * An impression tracker of an ad.
 */
public class ImpressionItem extends EventTracker2 {
    public ImpressionItem(String url, String trackerId) {
        super(url, trackerId);
    }
}
