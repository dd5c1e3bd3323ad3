/*
 * Wraps one creative element of an ad response, plus the ad's extension element, and builds the
 * matching subclass through create by label. Several getters only log an error and return null or
 * -1, so subclasses have to override them. Shared helpers read tag text from the element tree.
 * mergeCustomTracking folds the URLs found in CustomTracking extensions, collected by
 * getCustomTrackingEvents, into a map of standard tracking events keyed by event name.
 */
package com.obleno.sdk.csapi.adinfo;

import com.obleno.sdk.csapi.adinfo.creative.CompanionAd;
import com.obleno.sdk.csapi.adinfo.creative.LinearAd;
import com.obleno.sdk.csapi.adinfo.creative.NonLinearAd;
import com.obleno.sdk.csapi.adinfo.creative.TrackingAd;
import com.obleno.sdk.csapi.tracking.EventTracker2;
import com.obleno.sdk.csapi.tracking.events.TrackingEvent;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.XmlUtils;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CreativeInfo {
	/**
	 * Creative element; getAdParameters reads below it and getAdText walks up from it.
	 */
	protected Element element;
	protected Element extensionElement;
	protected ArrayList<String> urls;
	protected ArrayList<EventTracker2> clicks;
	protected ArrayList<EventTracker2> extraClicks;
	/**
	 * Event name to tracking list; values are typed Object, so readers cast, and
	 * mergeCustomTracking expects ArrayList<TrackingEvent> values.
	 */
	protected HashMap<String, Object> trackingEvents; 
	protected CompanionAd.ResourceType creativeConfig;
	/**
	 * Returned as the default media type; NonLinearInfo compares it, case-sensitively, against
	 * resource type names.
	 */
	protected String label;
	protected int index;  
	public String adParameters; 
	
	public String zone;
	public String sessionId;

	private static final String TAG = "f";
	
	/**
	 * Picks the subclass by label, compared ignoring case; any other label returns null, so
	 * callers must check before use. The oblenoParser flag only matters for "vast1linear", where
	 * it selects TrackingAd over LinearAd.
	 */
	public static CreativeInfo create(Element ThisElement, String ThisLabel, String ThisVisitorCookie, Element ThisExtensionElement, boolean oblenoParser) {
		// Stays null when no label matches; a null label throws NullPointerException on the first
		// comparison.
		CreativeInfo tmp = null;
		if (ThisLabel.equalsIgnoreCase("vast1linear")) {
			if (oblenoParser) {
				tmp = new TrackingAd(ThisElement, ThisVisitorCookie, ThisExtensionElement);
			} else {
				tmp = new LinearAd(ThisElement, ThisVisitorCookie, ThisExtensionElement);
			}
		} else if (ThisLabel.equalsIgnoreCase("vast2nonLinear")) {
			tmp = new NonLinearAd(ThisElement, ThisVisitorCookie, ThisExtensionElement);
		} else if (ThisLabel.equalsIgnoreCase("vast2companion")) {
			tmp = new CompanionAd(ThisElement, ThisVisitorCookie, ThisExtensionElement);
		}
		return tmp;	
	}
	/**
	 * Same as the five-argument form with oblenoParser false, so a linear label always yields a
	 * LinearAd here.
	 */
	public static CreativeInfo create(Element ThisElement, String ThisLabel, String ThisVisitorCookie, Element ThisExtensionElement) {
		return CreativeInfo.create(ThisElement, ThisLabel, ThisVisitorCookie, ThisExtensionElement, false);
	}

	/**
	 * The map is stored as given, not copied, so later changes by the caller show through.
	 */
	public void setTrackingEvents(HashMap<String, Object> events) {
		trackingEvents = events;
	}

	public ArrayList<String> getUrls() {
		Logger.log(LoggingBehavior.ERRORS, TAG, "82 Override");
		return null;
	}
	
	/**
	 * Changes the passed map in place and also returns it. For each custom event it creates a list
	 * if the name is absent, then appends one TrackingEvent per custom URL after the standard
	 * entries. Example: {start:[A]} merged with custom {start:[x], pause:[y]} gives {start:[A, x],
	 * pause:[y]}. The map must be non-null, since its size is logged even when there are no custom
	 * events.
	 */
	protected HashMap<String, Object> mergeCustomTracking(HashMap<String, Object> trackingEvents) {
		HashMap<String, Object> customTrackingEvents = getCustomTrackingEvents();
		
		Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "trackingEvents=" + trackingEvents);
		Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "customTrackingEvents=" + customTrackingEvents);
		// merge custom tracking into full list of standard tracking
		if (customTrackingEvents != null) {
			for (Map.Entry<String, Object> entry: customTrackingEvents.entrySet()) {
				String customEvent = (String)entry.getKey();
				if (null == trackingEvents.get(customEvent)) {
					trackingEvents.put(customEvent, new ArrayList<TrackingEvent>());
				}
				
				// Existing values must be ArrayList<TrackingEvent>, or this cast throws
				// ClassCastException.
				ArrayList<TrackingEvent> stdTrackingEvent = (ArrayList<TrackingEvent>)trackingEvents.get(customEvent);
				ArrayList<String> customTrackingEvent = (ArrayList<String>)entry.getValue();
				for (int j=0; j<customTrackingEvent.size(); j++) {
					String url = (String)customTrackingEvent.get(j);
					stdTrackingEvent.add(new TrackingEvent(url, null));
				}
			}
		}

		Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "trackingEvents size=" + trackingEvents.size() + " trackingEvents=" + trackingEvents);

		return trackingEvents;
	}	
	
	/** Creative-level impression trackers; VAST puts impressions on the ad, so there are none here. */
	public ArrayList<EventTracker2> getImpressionTrackers() {
		return new ArrayList<EventTracker2>();
	}

	public String getMediaType() {
		return label;
	}

	public ArrayList<String> getMediaUrls() {
		return new ArrayList<String>();
	}

	public String getAdvertiser() {
		return getAdText("Advertiser");
	}

	public String getAdTitle() {
		return getAdText("AdTitle");
	}

	/** Text of a tag of the ad this creative belongs to (its InLine element). */
	private String getAdText(String tagName) {
		Node node = element;
		// The name match is exact and case-sensitive. The walk ends at a null parent, so a null
		// element or a creative outside any InLine gives null.
		while (node != null && !"InLine".equals(node.getNodeName())) {
			node = node.getParentNode();
		}
		return node != null ? XmlUtils.getTagText((Element) node, tagName) : null;
	}

	public ArrayList<EventTracker2> getClicks() {
		Logger.log(LoggingBehavior.ERRORS, TAG, "88 Override");
		return null;
	}	
	
	public ArrayList<EventTracker2> getCustomClicks() {
		Logger.log(LoggingBehavior.ERRORS, TAG, "Custom clicks Override");
		return null;
	}	
	
	public HashMap<String, Object> getTrackingEvents() {
		Logger.log(LoggingBehavior.ERRORS, TAG, "Tracking events Override");
		return null;
	}	

	
	public int getOffset() {
		// we only need this for obleno
		Logger.log(LoggingBehavior.ERRORS, TAG, "Non obleno non linear is checking for this");
		// -1 signals that there is no offset.
		return -1;
	}
	
	public String getVisitorCookie() {
		// we only need this for obleno
		Logger.log(LoggingBehavior.ERRORS, TAG, "Non obleno creative vas asked for visitor cookie!");
		return null;
	}
	
	public String getZone() {
		// we only need this for obleno
		Logger.log(LoggingBehavior.ERRORS, TAG, "Non obleno creative was asked for zone");
		return null;
	}
	
	public String getSessionId() {
		// we only need this for obleno
		Logger.log(LoggingBehavior.ERRORS, TAG, "Non obleno creative was asked for sessionId");
		return null;
	}
	
	public String getAdParameters() {
		return XmlUtils.getTagText(element, "AdParameters");
	}
	
	/**
	 * Groups the text of every Tracking element under TrackingEvents in each CustomTracking
	 * extension by its event attribute, keeping document order. Example: two Tracking elements
	 * with event="start" give start:[url1, url2]. getElementsByTagName searches all descendants,
	 * not only direct children. Null extension entries are skipped.
	 */
	protected HashMap<String, Object> getCustomTrackingEvents() {
		ArrayList <Element> customTracks = new ArrayList <Element>(); 
		customTracks.addAll(XmlUtils.getExtensions(extensionElement, "CustomTracking"));
		HashMap<String, Object> customTrackingEvents = null;
		// The map exists as soon as one extension is found, so extensions without Tracking
		// elements yield an empty map rather than null.
		if (customTracks.size() > 0) {
			customTrackingEvents = new HashMap<String, Object>();
		}
		for (Element extCustomTrack: customTracks) {
			if (null != extCustomTrack) {
				// <TrackingEvents>
				NodeList trackingEvents = extCustomTrack.getElementsByTagName("TrackingEvents");
				if (trackingEvents.getLength() > 0) {
					for(int i=0; i < trackingEvents.getLength(); ++i) {
						Element trackingEvent = (Element)trackingEvents.item(i);
						NodeList tracking = trackingEvent.getElementsByTagName("Tracking");
						
						for (int j=0; j < tracking.getLength(); ++j) {
							if (null == customTrackingEvents.get(((Element)tracking.item(j)).getAttribute("event"))) {
								customTrackingEvents.put(((Element)tracking.item(j)).getAttribute("event"), new ArrayList<String>());
							}
							((ArrayList<String>)customTrackingEvents.get(((Element)tracking.item(j)).getAttribute("event"))).add(XmlUtils.getTextContent((Element)tracking.item(j)));
							Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "~custom event: " + ((Element)tracking.item(j)).getAttribute("event") + "->" + XmlUtils.getTextContent((Element)tracking.item(j)));
						}
					}
				}
			}
		}
		// The result is null only when no CustomTracking extension was found.
		if (null != customTrackingEvents) {
			return customTrackingEvents;
		} else {
			Logger.log(LoggingBehavior.ERRORS, TAG, "No Custom events for Custom Trackings");
		}
		
		return null;
	}
}
