package com.obleno.sdk.csapi.adinfo.vo.interactive;

import java.util.ArrayList;
import java.util.Map;

/**
 * An element of an interactive ad that carries tracking URLs, keyed by event name.
 */
public interface TrackableElement {
    ArrayList<Map<String, String>> getTrackingEvents();
}
