package com.obleno.sdk.csapi.adinfo.creative;

import com.obleno.sdk.csapi.adinfo.CompanionInfo;
import com.obleno.sdk.csapi.adinfo.vast.ad.InlineAd;
import com.obleno.sdk.csapi.tracking.EventTracker2;
import com.obleno.sdk.csapi.tracking.click.ClickTracking;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.SdkUtils;
import com.obleno.sdk.fetch.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The {@code TrackingAd} is made up of click tracking and tracking events only.
 */
public class TrackingAd extends CompanionInfo {

    private final static String LOG_TAG = "d";

    /**
     * @param element Xml element object of the creative
     * @param sessionId Id of the session in which current ad belongs
     */
    public TrackingAd(Element element, String sessionId, Element extensionElement) {
        // sessionId is kept as passed; unlike the other creatives, nothing here overrides it from
        // the XML.
        this.element = element;
        this.extensionElement = extensionElement;
        this.sessionId = sessionId;
    }

    /**
     *
     * @return the list of urls of the current AdInfo
     */
    @Override
    public ArrayList<String> getUrls(){
        // A tracking-only creative has no click-through, so this is always an empty list.
        if (urls == null){
            urls = new ArrayList<String>();
        }
        return urls;
    }

    /**
     * Retrieves an ArrayList consisting of ClickTracking events.
     * @return an ArrayList of ClickTracking objects
     */
    @Override
    public ArrayList<EventTracker2> getClicks() {
        if (clicks == null){
            clicks = new ArrayList<EventTracker2>();

            // Only VideoClicks is searched; AudioInteractions is not consulted here, unlike
            // LinearAd.
            Element video_clicks_element = XmlUtils.getElementWithChildren(element, "VideoClicks");
            if (video_clicks_element != null) {
                NodeList click_track_element = XmlUtils.getElementsByTagName(video_clicks_element, "ClickTracking");
                if (click_track_element != null) {
                    for (int i = 0; i < click_track_element.getLength(); i++) {
                        Element clickTrack = (Element)click_track_element.item(i);
                        // Tests the element's toString rather than its text, so ClickTracking tags
                        // with empty content are still added.
                        if (SdkUtils.isValidString(clickTrack.toString())) {
                            clicks.add(new ClickTracking(XmlUtils.getTextContent(clickTrack),clickTrack.getAttribute("id")));
                        } else {
                            Logger.log(LoggingBehavior.ERRORS, LOG_TAG, "No url for clicktracking");
                        }
                    }
                }
            }
        }

        return clicks;
    }

    /**
     * Retrieves an ArrayList consisting of CustomClicks tracking events; always empty here.
     * @return an ArrayList of CustomClicks tracking objects
     */
    @Override
    public ArrayList<EventTracker2> getCustomClicks() {
        if (extraClicks == null){
            extraClicks = new ArrayList<EventTracker2>();
        }
        return extraClicks;
    }

    @Override
    public HashMap<String, Object> getTrackingEvents() {
        // Parsed once; custom tracking from the extension element is merged only on the first
        // call.
        if (trackingEvents == null) {
            trackingEvents = InlineAd.parseTrackingEvents(element);

            trackingEvents = mergeCustomTracking(trackingEvents);
        }
        return trackingEvents;
    }
}
