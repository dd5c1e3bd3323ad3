package com.obleno.sdk.csapi.tracking.events;

import com.obleno.sdk.csapi.tracking.EventTracker2;

/**
 * An error tracker of an ad; external marks one that came from the wrapper.
 */
public class ErrorItem extends EventTracker2 {
    public final boolean external;

    public ErrorItem(String url, String trackerId) {
        this(url, trackerId, false);
    }

    public ErrorItem(String url, String trackerId, boolean external) {
        super(url, trackerId);
        this.external = external;
    }
}
