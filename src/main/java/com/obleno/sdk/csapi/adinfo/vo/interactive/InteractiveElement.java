/*
 * Base for interactive ad elements, built from one JSON object. The constructor reads version, a
 * string map of params, a list of tracking-event maps and notifications keyed by event name.
 * Subclasses supply that name through getEventName, which the constructor calls for a lone
 * "notification" entry. A section that is missing or fails to parse is logged and the others still
 * load.
 */
package com.obleno.sdk.csapi.adinfo.vo.interactive;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.SdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class InteractiveElement implements TrackableElement {

    String version;
    /**
     * Params and trackingEvents stay null if their section is absent or any entry fails, because
     * each is assigned only after its whole loop completes.
     */
    Map<String, String> params = null;
    ArrayList<Map<String, String>> trackingEvents = null;

    /**
     * Never null once the constructor returns, even when every notification section fails.
     */
    private Map<String, Map<String, String>> notifications = null;

    InteractiveElement(JSONObject obj)  {
        try {
            this.version = obj.getString("version");
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds",e.getClass().getSimpleName()+": "+e.getMessage());
        }

        try {
            JSONObject params = obj.getJSONObject("params");
            Map<String, String> map = new HashMap<String, String>();
            Iterator iter =  params.keys();
            while(iter.hasNext()) {
                String key = (String) iter.next();
                map.put(key, params.getString(key));
            }
            this.params = map;
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds",e.getClass().getSimpleName()+": "+e.getMessage());
        }

        try {
            JSONArray trackingEvents = obj.getJSONArray("trackingEvents");
            ArrayList<Map<String, String>> list = new ArrayList<>();
            for (int i = 0; i < trackingEvents.length(); i++){
                JSONObject trackingEvent = trackingEvents.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                Iterator iter =  trackingEvent.keys();
                while(iter.hasNext()) {
                    String key = (String) iter.next();
                    map.put(key, trackingEvent.getString(key));
                }
                list.add(map);
            }
            this.trackingEvents = list;
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds",e.getClass().getSimpleName()+": "+e.getMessage());
        }
        Map<String, Map<String, String>> notifications = new HashMap<>();

        // Parsed before the plural "notifications" block, so an entry there with the same name
        // replaces this one.
        try {
            if (obj.has("notification"))  {
                // a single notification is stored under this element's own event name
                notifications.put(getEventName(), SdkUtils.jsonToMap(obj.getJSONObject("notification")));
            }
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds",e.getClass().getSimpleName()+": "+e.getMessage());
        }

        try {
            if (obj.has("notifications")) {
                JSONObject notes = obj.getJSONObject("notifications");
                Iterator iter = notes.keys();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    // Keys for the other platform are skipped entirely.
                    if(key.endsWith("-ios")) {
                        continue;
                    }
                    Map<String, String> map = SdkUtils.jsonToMap(notes.getJSONObject(key));
                    // The suffix is dropped so lookups use the plain name; for example
                    // "finished-android" is stored as "finished".
                    if (key.endsWith("-android")) {
                        key = key.replace("-android", "");
                    }
                    // Unlike params, entries put before a failing key are kept, since they go
                    // straight into the shared map.
                    notifications.put(key, map);
                }
            }
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds",e.getClass().getSimpleName()+": "+e.getMessage());
        }
        this.notifications = notifications;
    }

    /**
     * Returns null for any type that has no stored notification.
     */
    public Map<String, String> getNotification(String type) {
        return notifications.get(type);
    }

    /**
     * Called during construction, before subclass fields are set, so implementations must not
     * depend on their own state.
     */
    protected abstract String getEventName();

    public Map<String, String> getParams() {
        return this.params;
    }

    public ArrayList<Map<String, String>> getTrackingEvents() {
        return this.trackingEvents;
    }
}
