/*
 * Extends the inline parser with wrapper creatives allowed and with NonLinearAds handled by adding
 * vast2nonLinear creatives to linearNodes, one per NonLinear descendant or, when there are none,
 * one for the NonLinearAds element itself. It also reads a max nonlinear duration from
 * AdServer-typed Extension tags, returns a companion list holding only the Error URL, and takes
 * the click-through from VASTAdTagURI or DAASTAdTagURI; the duration and companion list are cached
 * after the first call.
 */
package com.obleno.sdk.csapi.adinfo.vast.ad;

import com.obleno.sdk.csapi.adinfo.CreativeInfo;
import com.obleno.sdk.csapi.tracking.EventTracker2;
import com.obleno.sdk.csapi.tracking.events.ErrorItem;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NonLinearAdCreative extends InlineAd {

    private static final String TAG = "e";

    public NonLinearAdCreative(Element ad) {
        super(ad, true);
    }

    @Override
    protected void parseNonLinearAds(Element nonLinearAdsElem) {

        NodeList nonLinearElementList = nonLinearAdsElem.getElementsByTagName("NonLinear");
        NodeList trackingEventsElementList = nonLinearAdsElem.getElementsByTagName("TrackingEvents");

        // Mixed content is rejected before anything is added; because getElementsByTagName matches
        // any depth, a TrackingEvents nested inside a NonLinear also triggers this return.
        if ((nonLinearElementList.getLength() > 0) && (trackingEventsElementList.getLength() > 0)) {
            Logger.log(LoggingBehavior.ERRORS, TAG, "Cannot have tracking events and nonLinear creative under the same NonLinearAds tag!");
            return;
        }

        int nonLinearLength = nonLinearElementList.getLength();
        if (nonLinearLength > 0) {
            for (int i = 0; i < nonLinearElementList.getLength(); i++) {
                Element nonLinearItemElem = (Element) nonLinearElementList.item(i);
                Element extensionsElem =null;
                if (adElement.getElementsByTagName("Extensions").getLength() > 0 ) {
                    extensionsElem=(Element) adElement.getElementsByTagName("Extensions").item(0);
                }

                this.linearNodes.add(CreativeInfo.create(nonLinearItemElem, "vast2nonLinear", adId, extensionsElem));

            }
        } else {
            // With no NonLinear descendants, e.g. a NonLinearAds holding only TrackingEvents, the
            // whole NonLinearAds element becomes a single creative.
            Element extensionsElem = null;
            if (adElement.getElementsByTagName("Extensions").getLength() > 0 ) {
                extensionsElem=(Element) adElement.getElementsByTagName("Extensions").item(0);
            }
            this.linearNodes.add(CreativeInfo.create(nonLinearAdsElem, "vast2nonLinear", adId, extensionsElem));
        }
    }

    @Override
    public int getMaxNonLinearDuration() {
        // 0 means not yet computed, so a looked-up value of 0 is not cached and the lookup runs
        // again on the next call, while the -1 set for a missing Extensions tag is kept.
        if (maxNonLinearDuration == 0) {
            if (adElement.getElementsByTagName("Extensions") != null && adElement.getElementsByTagName("Extensions").getLength() > 0) {
                NodeList extensionsListElem = XmlUtils.getElementsByTagName((Element) adElement.getElementsByTagName("Extensions").item(0), "Extension", true);
                if (extensionsListElem != null) {
                    for (int index = 0; index < extensionsListElem.getLength(); index++) {
                        Element extensionElem = (Element) extensionsListElem.item(index);
                        // Each AdServer Extension overwrites the result, so the last one wins, and
                        // each Extension of another type logs; e.g. types Other then AdServer give
                        // one log line and the AdServer value.
                        if ((extensionElem.getAttribute("type")).equalsIgnoreCase("AdServer")) {
                            String maxNonLinearDurationStr = XmlUtils.getTagText(extensionElem, "MaxNonLinearDuration");
                            maxNonLinearDuration = XmlUtils.parseIntOrZero(maxNonLinearDurationStr);
                        } else {
                            Logger.log(LoggingBehavior.ERRORS, TAG, "No AdServer typed Extension tag was found!");
                        }
                    }
                } else {
                    Logger.log(LoggingBehavior.ERRORS, TAG, "No Extension tags were found!");
                }
            } else {
                Logger.log(LoggingBehavior.ERRORS, TAG, "No Extenstions tag!");
                // -1 is kept when there is no Extensions tag, so later calls return it as is.
                maxNonLinearDuration = -1;
            }
        }
        return maxNonLinearDuration;
    }

    @Override
    public ArrayList getCompanionAds() {
        if (companionAds == null) {
            // The list is built once and holds at most one ErrorItem, made from a non-empty Error
            // text.
            companionAds = new ArrayList<EventTracker2>();
            String errorUrl = XmlUtils.getTagText(adElement, "Error");
            if (errorUrl != null && !(errorUrl.equals(""))) {
                companionAds.add(new ErrorItem(errorUrl, "" ,true));
            }
        }
        return companionAds;
    }

    @Override
    public String getClickThrough() {
        // Not cached; only a null result falls back to DAASTAdTagURI, so any non-null VASTAdTagURI
        // result, even an empty one, is returned as it is.
        String clickThrough = XmlUtils.getTagText( adElement, "VASTAdTagURI", true);
        if (clickThrough == null) {
            clickThrough = XmlUtils.getTagText( adElement, "DAASTAdTagURI", true);
        }

        return clickThrough;
    }
}
