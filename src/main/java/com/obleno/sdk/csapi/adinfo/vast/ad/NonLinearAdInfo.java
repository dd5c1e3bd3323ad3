/*
 * Extends the inline parser, with wrapper creatives not allowed, to require NonLinear items under
 * NonLinearAds, each becoming a vast2nonLinear creative in linearNodes. Values from AdServer-typed
 * Extension tags, found through findAdServerValue, give the ad type from AdContext and the max
 * duration from Position in seconds, and both are cached. The companion list holds only an
 * ErrorItem for a non-empty Error tag.
 */
package com.obleno.sdk.csapi.adinfo.vast.ad;

import com.obleno.sdk.csapi.adinfo.CreativeInfo;
import com.obleno.sdk.csapi.tracking.EventTracker2;
import com.obleno.sdk.csapi.tracking.events.ErrorItem;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.SdkUtils;
import com.obleno.sdk.fetch.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NonLinearAdInfo extends InlineAd {

    private static final String TAG2 = "d";
    /**
     * -1 marks a position not yet resolved; this initializer runs only after the InlineAd
     * constructor returns, so parseNonLinearAds must not rely on it.
     */
    int position = -1;

    public NonLinearAdInfo(Element ad) {
        super(ad);
    }

    /**
     * Looks in each Extension under the first Extensions element and returns the named child tag
     * text from the first AdServer-typed one that has it, else null; e.g. an Extension typed Other
     * holding an OblenoExtension typed AdServer with AdContext x yields x.
     */
    private String findAdServerValue(String value) {
        String adServerValue = null;
        if (adElement.getElementsByTagName("Extensions") != null && adElement.getElementsByTagName("Extensions").getLength() > 0) {
            NodeList extensionsElem = XmlUtils.getElementsByTagName((Element) adElement.getElementsByTagName("Extensions").item(0), "Extension", true);

            if (extensionsElem == null) {
                Logger.log(LoggingBehavior.ERRORS, TAG2, "No extensions were found!");
                return adServerValue;
            }

            for (int i = 0; i < extensionsElem.getLength(); i++) {
                Element ext = (Element) extensionsElem.item(i);

                // When an OblenoExtension child exists, its type attribute is checked in place of
                // the outer Extension's.
                NodeList AdServerExtensionsElement = ext.getElementsByTagName("OblenoExtension");
                if(AdServerExtensionsElement != null && AdServerExtensionsElement.getLength() != 0) {
                    // If the cast throws, ext keeps the outer Extension and its own type attribute
                    // is checked.
                    try {
                        ext = (Element) AdServerExtensionsElement.item(0);
                    }
                    catch (Exception e) {
                        Logger.log(LoggingBehavior.ERRORS, TAG2, "Error getting OblenoExtension element");
                    }
                }
                if ((ext.getAttribute("type")).equalsIgnoreCase("AdServer")) {
                    adServerValue = XmlUtils.getTagText(ext, value);
                    if (adServerValue != null) {
                        return adServerValue;
                    }
                }
            }
            // Reached when no AdServer-typed element gave a non-null value, so null is returned.
            Logger.log(LoggingBehavior.ERRORS, TAG2, "No Adserver tag or attribute was found for the context");
        } else {
            Logger.log(LoggingBehavior.ERRORS, TAG2, "No Extensions tag!");
        }

        return adServerValue;
    }

    @Override
    protected void parseNonLinearAds(Element nonLinearAdsElem) {
        NodeList nonLinearElementList = nonLinearAdsElem.getElementsByTagName("NonLinear");
        // Unlike NonLinearAdCreative there is no fallback to the NonLinearAds element: without
        // NonLinear descendants nothing is added.
        if (nonLinearElementList.getLength() > 0) {
            for (int i = 0; i < nonLinearElementList.getLength(); i++) {
                Element nonLinearItemElem = (Element) nonLinearElementList.item(i);
                Element extensionsElem = null;
                if (adElement.getElementsByTagName("Extensions").getLength() > 0) {
                    extensionsElem = (Element) adElement.getElementsByTagName("Extensions").item(0);
                }
                this.linearNodes.add(CreativeInfo.create(nonLinearItemElem, "vast2nonLinear", adId, extensionsElem));
            }
        } else {
            Logger.log(LoggingBehavior.ERRORS, TAG2, "NonLinear ad has to present for Inline Vast2 NonLinearAds tag");
        }
    }

    @Override
    public ArrayList<EventTracker2> getCompanionAds() {
        if (companionAds == null) {
            companionAds = new ArrayList<EventTracker2>();

            String errorUrl = XmlUtils.getTagText(adElement, "Error");
            if (errorUrl != null && !(errorUrl.equals(""))) {
                companionAds.add( new ErrorItem(errorUrl, ""));
            }
        }

        return companionAds;
    }


    @Override
    public String getAdType() {
        // A missing AdContext is stored as an empty string, so the lookup and its logging run only
        // once.
        if (adTitle == null) {
            adTitle = findAdServerValue("AdContext");
            if (adTitle == null) {
                adTitle = "";
            }
        }

        return adTitle;
    }

    @Override
    public int getMaxDuration() {
        // While position stays -1, as when Position is absent, each call repeats the lookup and
        // its logging; any other parsed result is cached.
        if (position == -1) {
            String adServerPosition = findAdServerValue("Position");

            if (adServerPosition != null) {
                position = SdkUtils.parseTimeToSeconds(adServerPosition);
            }
        }

        return position;
    }
}
