/*
 * Reads a linear creative's XML element lazily: each getter parses its part on the first call,
 * stores the result in an inherited field, and returns that same object on later calls.
 * getCompanions turns MediaFiles/MediaFile entries into MediaFile objects. getUrls, getClicks and
 * getCustomClicks read the VideoClicks block, or AudioInteractions when VideoClicks is absent.
 * getOffset turns the Duration tag into seconds, and getTrackingEvents merges parsed Tracking
 * events with custom tracking. The constructor only stores the element and reads two attributes of
 * its parent.
 */
package com.obleno.sdk.csapi.adinfo.creative;

import com.obleno.sdk.csapi.adinfo.CompanionInfo;
import com.obleno.sdk.csapi.adinfo.vast.ad.InlineAd;
import com.obleno.sdk.csapi.adinfo.vo.MediaFile;
import com.obleno.sdk.csapi.tracking.EventTracker2;
import com.obleno.sdk.csapi.tracking.click.ClickTracking;
import com.obleno.sdk.csapi.tracking.click.CustomClick;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.SdkUtils;
import com.obleno.sdk.fetch.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Retrieves and returns the media files, Click events (Click Through, Tracking Click, Custom Click),
 * Tracking events and duration of a Linear Ad.
 */
public class LinearAd extends CompanionInfo {
    private static final String LOG_TAG = "b";

    /**
     * Null until getCompanions runs. getParsedMediaFiles returns this field directly, so it gives
     * null before that first call.
     */
    private ArrayList<MediaFile> mediaFiles;

    /**
     * @param element Xml element object of the creative
     * @param sessionId Id of the session in which current ad belongs
     */
    public LinearAd(Element element, String sessionId, Element extensionElement) {
        this.element = element;
        this.sessionId = sessionId;
        this.extensionElement = extensionElement;
        // Zone and adParameters come from the parent's sequence and id attributes. The cast
        // requires the parent node to be an Element.
        zone = XmlUtils.getAttributeValue((Element) element.getParentNode(), "sequence");
        adParameters = XmlUtils.getAttributeValue((Element) element.getParentNode(), "id");
    }


    @Override
    public ArrayList<MediaFile> getCompanions() {
        // The list is created empty before parsing. A missing MediaFiles block, or files with no
        // usable URL, leave it empty, and later calls return the cached list without reading the
        // XML again.
        if (mediaFiles == null) {
            mediaFiles = new ArrayList<MediaFile>();
            Element mediaFilesElement = XmlUtils.getElementWithChildren(element, "MediaFiles");
            if (mediaFilesElement != null) {
                // getElementsByTagName matches every MediaFile descendant, not only direct
                // children.
                NodeList mediaFilesNodes = mediaFilesElement.getElementsByTagName("MediaFile");
                if (mediaFilesNodes.getLength() > 0) {
                    for (int ia = 0; ia < mediaFilesNodes.getLength(); ia++) {
                        if (mediaFilesNodes.item(ia).getNodeType() == Node.ELEMENT_NODE) {
                            Element mediaFileElement = (Element) mediaFilesNodes.item(ia);
                            MediaFile mediaFile = new MediaFile();
                            mediaFile.source = SdkUtils.sanitizeString(XmlUtils.getTextContent(mediaFileElement));
                            Logger.log(LoggingBehavior.INFORMATIONAL, LOG_TAG, mediaFile.source);
                            // Attributes are read only for entries whose text passes the string
                            // check. Other entries are logged and dropped.
                            if (mediaFile.source != null && SdkUtils.isValidString(mediaFile.source)) {
                                mediaFile.type = XmlUtils.getAttributeValue(mediaFileElement, "type", true);
                                mediaFile.width = XmlUtils.parseIntOrZero(XmlUtils.getAttributeValue(mediaFileElement, "width", true));
                                mediaFile.height = XmlUtils.parseIntOrZero(XmlUtils.getAttributeValue(mediaFileElement, "height", true));
                                mediaFile.delivery = XmlUtils.getAttributeValue(mediaFileElement, "delivery", true);
                                mediaFile.bitrate = XmlUtils.parseIntOrZero(XmlUtils.getAttributeValue(mediaFileElement, "bitrate", false));
                                mediaFile.apiFramework = XmlUtils.getAttributeValue(mediaFileElement, "apiFramework");
                                // Both flags default to true. Only the exact lowercase text
                                // "false" turns them off, so a missing attribute or "False" yields
                                // true.
                                mediaFile.maintainAspectRatio = !"false".equals(XmlUtils.getAttributeValue(mediaFileElement, "maintainAspectRatio"));
                                mediaFile.scalable = !"false".equals(XmlUtils.getAttributeValue(mediaFileElement, "scalable"));
                                mediaFile.id = XmlUtils.getAttributeValue(mediaFileElement, "id");
                                // This works only because mediaFiles was assigned above.
                                // getParsedMediaFiles hands back that same list.
                                getParsedMediaFiles().add(mediaFile);
                            } else {
                                Logger.log(LoggingBehavior.ERRORS, LOG_TAG, "Mediafile's URL is empty");
                            }
                        }

                    }
                }
            }
        }

        return mediaFiles;
    }


    @Override
    public ArrayList<String> getUrls() {
        if (urls == null) {
            Element videoClicksElement = XmlUtils.getElementWithChildren(element, "VideoClicks");
            if (videoClicksElement == null) {
                videoClicksElement = XmlUtils.getElementWithChildren(element, "AudioInteractions");
            }
            // If neither VideoClicks nor AudioInteractions exists, the result is an empty list.
            // Otherwise it holds at most one ClickThrough URL.
            urls = new ArrayList<String>();
            if (videoClicksElement != null) {
                String url = XmlUtils.getTagText(videoClicksElement, "ClickThrough");
                if (url != null && !url.isEmpty()) {
                    urls.add(url);
                } else {
                    Logger.log(LoggingBehavior.ERRORS, LOG_TAG, "No url for clickThrough!");
                }
            }

        }

        return urls;
    }


    @Override
    public ArrayList<EventTracker2> getClicks() {
        if (clicks == null) {
            clicks = new ArrayList<EventTracker2>();
            // This uses the same VideoClicks-then-AudioInteractions lookup as getUrls.
            Element rootVideoClicks = XmlUtils.getElementWithChildren(element, "VideoClicks");
            if (rootVideoClicks == null) {
                rootVideoClicks = XmlUtils.getElementWithChildren(element, "AudioInteractions");
            }
            if (rootVideoClicks != null) {
                NodeList clickTracks = XmlUtils.getElementsByTagName(rootVideoClicks, "ClickTracking");

                if (clickTracks != null) {
                    for (int iClick = 0; iClick < clickTracks.getLength(); iClick++) {
                        Element clickTrack = (Element) clickTracks.item(iClick);
                        if (SdkUtils.isValidString(clickTrack.toString())) {
                            // Each ClickTracking descendant becomes a tracker with its text as the
                            // URL. Its id attribute is passed too, which is an empty string when
                            // the attribute is absent.
                            clicks.add(new ClickTracking(XmlUtils.getTextContent(clickTrack), clickTrack.getAttribute("id")));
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
     * Retrieves an ArrayList consisting of CustomClicks tracking events.
     *
     * @return an ArrayList of CustomClicks tracking objects
     */
    @Override
    public ArrayList<EventTracker2> getCustomClicks() {
        if (extraClicks == null) {
            Element rootVideoClicks = XmlUtils.getElementWithChildren(element, "VideoClicks");
            if (rootVideoClicks == null) {
                rootVideoClicks = XmlUtils.getElementWithChildren(element, "AudioInteractions");
            }
            extraClicks = new ArrayList<EventTracker2>();
            if (rootVideoClicks != null) {
                // CustomClick elements map to CustomClick trackers the same way ClickTracking
                // elements do in getClicks.
                NodeList rootClicks = XmlUtils.getElementsByTagName(rootVideoClicks, "CustomClick");

                if (rootClicks != null) {
                    for (int iClicks = 0; iClicks < rootClicks.getLength(); iClicks++) {
                        Element customClickElement = (Element) rootClicks.item(iClicks);
                        if (SdkUtils.isValidString(customClickElement.toString())) {
                            extraClicks.add(new CustomClick(XmlUtils.getTextContent(customClickElement), customClickElement.getAttribute("id")));
                        } else {
                            Logger.log(LoggingBehavior.ERRORS, LOG_TAG, "No url for customClick");
                        }
                    }

                }
            }
        }

        // This is logged on every call, including calls that return the cached list.
        Logger.log(LoggingBehavior.INFORMATIONAL, LOG_TAG, "customClicks=" + extraClicks);

        return extraClicks;
    }


    @Override
    public HashMap<String, Object> getTrackingEvents() {
        if (trackingEvents == null) {
            // Parsed events pass through mergeCustomTracking before caching, so later calls get
            // the merged map.
            trackingEvents = InlineAd.parseTrackingEvents(element);

            trackingEvents = mergeCustomTracking(trackingEvents);
        }
        return trackingEvents;
    }


    @Override
    public int getOffset() {
        // Zero in index means the duration has not been parsed yet. If Duration parses to zero,
        // nothing sticks and each call parses again. A negative result is logged and kept.
        if (index == 0) {

            index = SdkUtils.parseTimeToSeconds(XmlUtils.getTagText(element, "Duration",true));
            if (index <= 0) {
                Logger.log(LoggingBehavior.ERRORS, LOG_TAG, "Invalid duration!");
            }
        }

        return index;
    }

    /**
     * Returns the field as it is, with no parsing. Call getCompanions first to fill it.
     */
    public ArrayList<MediaFile> getParsedMediaFiles() {
        return mediaFiles;
    }
}
