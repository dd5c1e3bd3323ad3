/*
 * Turns a server-side ad response stream into one TrackingEvents per ad, each mapping a time in
 * milliseconds to the tracking URLs due at that time. The parser lets the request manager parse
 * the stream into response entries. It then converts each entry's start and duration from seconds
 * to milliseconds. Impression and "start" URLs go at the start time, and the quartile and
 * "complete" URLs go at their fractions of the duration after it.
 */
package com.obleno.sdk.ads;

import com.obleno.sdk.AdData;
import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.csapi.AdResponseEntry;
import com.obleno.sdk.csapi.request.AdRequestManager;
import com.obleno.sdk.csapi.tracking.EventTracker2;
import com.obleno.sdk.csapi.tracking.events.TrackingEvent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingEvents {
    /**
     * Keys are absolute times in milliseconds on the same scale as startMs, with at most one URL
     * list per key.
     */
    public Map<Long, List<String>> urlsByTime;
    public int startMs;
    public int durationMs;

    /**
     * @param startMs    start time in milliseconds
     * @param durationMs duration in milliseconds
     */
    private TrackingEvents(int startMs, int durationMs, Map<Long, List<String>> urlsByTime) {
        this.startMs    = startMs;
        this.durationMs = durationMs;
        this.urlsByTime = urlsByTime;
    }

    /**
     * Parses a server side ad response into the tracking URLs of each ad,
     * grouped by the time at which they are due.
     */
    public static class TrackingParser {
        /**
         * Any exception, including a failed cast of the request manager or of an extras value,
         * makes this return null rather than a partial or empty list.
         */
        public static List<TrackingEvents> parse(InputStream xmlStream) {
            try {
                List<AdResponseEntry> trackingInformation = ((AdRequestManager) SdkExecutors.getRequestManager()).parseAdStream(xmlStream, AdData.AdMode.SERVER_SIDE);
                List<TrackingEvents> events = new ArrayList<>();
                for (AdResponseEntry entry : trackingInformation) {

                    Map<Long, List<String>> urlsByTime = new HashMap<>();
                    // The seconds are multiplied as int, so start and duration are whole seconds
                    // converted to milliseconds.
                    int startMs = entry.startSeconds * 1000;
                    int durationMs = entry.durationSeconds * 1000;
                    List<String> impressionUrls = new ArrayList<>();
                    for (EventTracker2 eventTracker2 : entry.getCreativeInfo().source.impressionTrackers) {
                        impressionUrls.add(eventTracker2.getUrl());
                    }
                    // Extras keys other than the five handled cases are skipped, and their empty
                    // list is dropped.
                    for (Map.Entry event : entry.getCreativeInfo().source.extras.entrySet()) {
                        List<String> urls = new ArrayList<>();
                        switch ((String) event.getKey()) {
                            case "start":
                                // start events fire together with the impressions
                                for (TrackingEvent trackingEvent2 : (List<TrackingEvent>) event.getValue()) {
                                    impressionUrls.add(trackingEvent2.getUrl());
                                }
                                break;
                            case "firstquartile":
                                for (TrackingEvent trackingEvent2 : (List<TrackingEvent>) event.getValue()) {
                                    urls.add(trackingEvent2.getUrl());
                                }
                                // The product is divided with integer division. Example:
                                // startSeconds 10 and durationSeconds 30 give startMs 10000 and
                                // durationMs 30000, so first quartile 17500, midpoint 25000, third
                                // quartile 32500 and complete 40000.
                                urlsByTime.put((long) (startMs + (1 * durationMs / 4)), urls);
                                break;
                            case "midpoint":
                                for (TrackingEvent trackingEvent2 : (List<TrackingEvent>) event.getValue()) {
                                    urls.add(trackingEvent2.getUrl());
                                }
                                urlsByTime.put((long) (startMs + (1 * durationMs / 2)), urls);
                                break;
                            case "thirdquartile":
                                for (TrackingEvent trackingEvent2 : (List<TrackingEvent>) event.getValue()) {
                                    urls.add(trackingEvent2.getUrl());
                                }
                                urlsByTime.put((long) (startMs + (3 * durationMs / 4)), urls);
                                break;
                            case "complete":
                                for (TrackingEvent trackingEvent2 : (List<TrackingEvent>) event.getValue()) {
                                    urls.add(trackingEvent2.getUrl());
                                }
                                urlsByTime.put((long) (startMs + durationMs), urls);
                                break;
                        }

                    }

                    // Added last, so with a zero duration, where every quartile and complete key
                    // equals startMs, the impression list replaces them all.
                    urlsByTime.put((long) startMs, impressionUrls);
                    TrackingEvents te = new TrackingEvents(startMs, durationMs, urlsByTime);
                    events.add(te);
                }

                return events;
            } catch (Exception e) {

            }
            return null;
        }
    }
}
