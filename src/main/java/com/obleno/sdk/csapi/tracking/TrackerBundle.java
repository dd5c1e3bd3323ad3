/*
 * Plain data holder with public, mutable fields: EventTracker2 lists grouped by role, event name,
 * media and click-through URLs, and parameter maps. No field is initialized here, so each stays
 * null until assigned.
 */
package com.obleno.sdk.csapi.tracking;

import java.util.ArrayList;
import java.util.HashMap;

public class TrackerBundle {
    public ArrayList<EventTracker2> trackers;
    public ArrayList<EventTracker2> impressionTrackers;
    public ArrayList<EventTracker2> clickTrackers;
    public ArrayList<EventTracker2> viewTrackers;

    public String eventName;
    public String mediaUrl;
    public String clickThrough;

    public HashMap<String, Object> params;
    public HashMap<String, Object> extras;
    public ArrayList items;
}
