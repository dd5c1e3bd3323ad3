/*
 * Turns a JSON string with an "events" array into InteractiveEvent objects, kept in array order.
 */
package com.obleno.sdk.csapi.adinfo.vo.interactive;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InteractiveEventList {
    List<InteractiveEvent> events = null;

    public InteractiveEventList(String json)  {
        // Built locally and assigned after parsing, so getEvents never returns null: bad JSON or
        // no "events" key gives an empty list.
        List<InteractiveEvent> events = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            if(obj.has("events")) {
                JSONArray eventsObj = obj.getJSONArray("events");
                for (int i = 0; i < eventsObj.length(); i++) {
                    // A non-object entry throws here and ends parsing, keeping the events added
                    // before it.
                    JSONObject e = (JSONObject) eventsObj.get(i);
                    events.add(new InteractiveEvent(e));
                }
            }
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds",e.getClass().getSimpleName()+": "+e.getMessage());
        }
        this.events = events;
    }

    public List<InteractiveEvent> getEvents() {
        return events;
    }
}
