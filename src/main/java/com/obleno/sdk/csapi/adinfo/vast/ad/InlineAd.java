/*
 * Turns one VAST ad element into creative objects kept in inherited collections: the constructor
 * walks each Creative under Creatives, sending Linear ones to inlineNodes, each Companion to
 * resources and NonLinearAds to the parseNonLinearAds hook that subclasses override. Since that
 * hook runs inside this constructor, a subclass's own field initializers have not run yet when it
 * is called. Impressions and AdParameters are parsed lazily by their getters into inherited
 * fields.
 */
package com.obleno.sdk.csapi.adinfo.vast.ad;

import com.obleno.sdk.csapi.adinfo.BaseAdInfo;
import com.obleno.sdk.csapi.adinfo.CreativeInfo;
import com.obleno.sdk.csapi.adinfo.creative.CompanionAd;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEventList;
import com.obleno.sdk.csapi.tracking.EventTracker2;
import com.obleno.sdk.csapi.tracking.events.ImpressionItem;
import com.obleno.sdk.csapi.tracking.events.TrackingEvent;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.SdkUtils;
import com.obleno.sdk.fetch.XmlUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InlineAd extends BaseAdInfo {

    private static final String TAG = "a";

    public InlineAd(Element ad) {
        this(ad, false);
    }

    /**
     * The isWrapperAllowed flag reaches only CreativeInfo.create for Linear and Companion
     * creatives; NonLinearAds parsing goes through parseNonLinearAds, which does not receive it.
     */
    public InlineAd(Element ad, boolean isWrapperAllowed) {
        super(ad);
        Element creativesWrapperElem = XmlUtils.getElementWithChildren(adElement, "Creatives", true);
        if (creativesWrapperElem != null) {
            NodeList creativeList = XmlUtils.getElementsByTagName(creativesWrapperElem, "Creative", true);
            int creativeLength = (creativeList != null) ? creativeList.getLength() : 0;

            for (int creativeIndex = 0; creativeIndex < creativeLength; creativeIndex++) {
                Element creativeElem = (Element) creativeList.item(creativeIndex);
                // Each Creative is classified by which of the three child kinds it holds; anything
                // else is logged below and that creative is skipped while the loop goes on.
                String creativeType = XmlUtils.findChildTagName(creativeElem, "Linear", "NonLinearAds", "CompanionAds");
                if (creativeType.equalsIgnoreCase("Linear")) {
                    Element linearElem = XmlUtils.getElementWithChildren(creativeElem, "Linear");
                    Element extensionsElem = null;
                    // getElementsByTagName searches every descendant of the ad, so the first
                    // Extensions element in document order is taken wherever it sits; the
                    // Companion branch repeats the same lookup.
                    if (adElement.getElementsByTagName("Extensions").getLength() > 0 ){
                        extensionsElem = (Element) adElement.getElementsByTagName("Extensions").item(0);
                    }
                    if (linearElem != null) {
                        // Each Linear creative becomes one entry tagged vast1linear, carrying the
                        // ad id and the shared Extensions element, or null when the ad has none.
                        inlineNodes.add(CreativeInfo.create(linearElem, "vast1linear", adId, extensionsElem, isWrapperAllowed));
                    }
                } else if (creativeType.equalsIgnoreCase("NonLinearAds")) {
                    Element nonLinearAdElem = XmlUtils.getElementWithChildren(creativeElem, "NonLinearAds");
                    if (nonLinearAdElem != null) {
                        parseNonLinearAds(nonLinearAdElem);
                    }
                } else if (creativeType.equalsIgnoreCase("CompanionAds")) {
                    Element companionAdElem = XmlUtils.getElementWithChildren(creativeElem, "CompanionAds");
                    Element extensionsElem = null;
                    if (adElement.getElementsByTagName("Extensions").getLength() > 0 ){
                        extensionsElem = (Element) adElement.getElementsByTagName("Extensions").item(0);
                    }
                    if (companionAdElem != null) {
                        // Every Companion descendant becomes its own entry; the cast requires
                        // CreativeInfo.create to return a CompanionAd for vast2companion,
                        // otherwise a ClassCastException ends the constructor.
                        NodeList companionElemList = companionAdElem.getElementsByTagName("Companion");
                        for (int i = 0; i < companionElemList.getLength(); i++) {
                            CompanionAd companionAd =
                                        (CompanionAd)CreativeInfo.create((Element) companionElemList.item(i), "vast2companion", adId,extensionsElem, isWrapperAllowed);


                            resources.add(companionAd);
                        }
                    }
                } else {
                    Logger.log(LoggingBehavior.ERRORS, TAG, "This type of creative is not accepted: [" + creativeType + "]");
                }
            }
        } else {
            // Without a Creatives element the object is still built, just with no creatives added.
            Logger.log(LoggingBehavior.ERRORS, TAG, "There is no creative in the inline ad!");
        }
    }

    /**
     * Builds a map from lower-cased event name to an ArrayList of TrackingEvent in document order,
     * e.g. a Tracking tag with event Start and text u1, then one with event start and text u2,
     * give {start: [u1, u2]}; the map is returned empty, never null, when TrackingEvents or
     * Tracking tags are absent.
     */
    public static  HashMap<String, Object> parseTrackingEvents(Element adElement){
        Element trackingEventsElem = XmlUtils.getElementWithChildren(adElement, "TrackingEvents");
        HashMap<String, Object> dictionaryOfEvents = new HashMap<>();
        if (trackingEventsElem != null) {
            NodeList trackingElemList = trackingEventsElem.getElementsByTagName("Tracking");

            if (trackingElemList.getLength() > 0) {
                for (int trackingIndex = 0; trackingIndex < trackingElemList.getLength(); trackingIndex++) {
                    Element elem = (Element) trackingElemList.item(trackingIndex);
                    // DOM getAttribute yields an empty string for a missing attribute, and
                    // Locale.ROOT makes the case folding independent of the default locale.
                    String eventKey = (elem.getAttribute("event")).toLowerCase(Locale.ROOT);

                    if (eventKey == null || eventKey.isEmpty()) {
                        Logger.log(LoggingBehavior.ERRORS, TAG, XmlUtils.NULL_VALUE + "NodeName: Tracking -> attribute: event");
                        continue;
                    }

                    // The list is created for the first tag with a key; later tags with the same
                    // key, in any letter case, append to it.
                    if (dictionaryOfEvents.get(eventKey) == null) {
                        dictionaryOfEvents.put(eventKey, new ArrayList());
                    }

                    if (SdkUtils.isValidString(elem.toString())) {
                        String trackingString = XmlUtils.getTextContent(elem);
                        TrackingEvent trackingEvent = new TrackingEvent(trackingString, null);
                        ((ArrayList) dictionaryOfEvents.get(eventKey)).add(trackingEvent);
                    }
                }
            } else {
                Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "No Tracking tag in the TrackingEvents! Empty dictionary will be provided.");
            }
        } else {
            Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "No TrackingEvents tag! Empty dictionary will be provided.");
        }
        return dictionaryOfEvents;
    }

    // Subclasses parse NonLinearAds; the base class only logs.
    protected void parseNonLinearAds(Element adElement) {
        Logger.log(LoggingBehavior.ERRORS, TAG, "133 Override");
    }

    @Override
    public ArrayList<EventTracker2> getImpressions() {
        // Computed once: the list is cached even when empty, so later calls neither reparse nor
        // log again; two Impression tags with urls u1 and u2 give two ImpressionItems in that
        // order, each with an empty second argument.
        if (impressions == null) {
            ArrayList<EventTracker2> impresionEvents = new ArrayList<EventTracker2>();

            ArrayList<String> values = XmlUtils.getTextList( adElement, "Impression", true);
            if (values != null && values.size() > 0) {
                for (int i = 0; i < values.size(); i++) {
                    String url = values.get(i);
                    impresionEvents.add(new ImpressionItem( url, ""));
                }
            } else {
                Logger.log(LoggingBehavior.ERRORS, TAG, "There is no Impression!");
            }
            impressions = impresionEvents;
        }
        return impressions;
    }

    @Override
    public InteractiveEventList getInteractive() {
        // interactive is only assigned on success, so when AdParameters is missing or decoding
        // fails it stays null and every call retries and logs again.
        if (interactive == null) {
            ArrayList<String> values = XmlUtils.getTextList(adElement, "AdParameters", true);
            if (values != null && values.size() > 0) {
                try {
                    // Only the first AdParameters text is used; it is URL-decoded as UTF-8 first,
                    // so a%3Db+c becomes a=b c, and a malformed percent escape raises the
                    // IllegalArgumentException caught below.
                    String adParamtersDecoded = java.net.URLDecoder.decode(values.get(0), "UTF8");
                    interactive = new InteractiveEventList(adParamtersDecoded);
                } catch (UnsupportedEncodingException e) {
                    Logger.log(LoggingBehavior.ERRORS, TAG, "AdParameters UnsupportedEncodingException e=" + e.toString());
                } catch (IllegalArgumentException e) {
                    Logger.log(LoggingBehavior.ERRORS, TAG, "AdParameters IllegalArgumentException e=" + e.toString());
                }
            } else {
                Logger.log(LoggingBehavior.ERRORS, TAG, "There is no AdParameters!");
            }
        }
        return interactive;
    }
}
