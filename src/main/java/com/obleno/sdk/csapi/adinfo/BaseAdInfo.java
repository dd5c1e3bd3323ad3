/*
 * Holds one Ad element from an ad response and turns the creative data collected for it into SDK
 * value objects. The protected lists inlineNodes and linearNodes hold the collected creatives.
 * buildAdData converts the first inline entry into a LinearCreative, and buildLinearAds converts
 * the linear entries into NonLinearCreatives. The other getters either read text straight from the
 * Ad element or are defaults that log and return null, -1, an empty string or an empty list.
 * CompositeAdInfo and SingleAdInfo call these methods to assemble Ad objects.
 */
package com.obleno.sdk.csapi.adinfo;

import com.obleno.sdk.csapi.adinfo.creative.CompanionAd;
import com.obleno.sdk.csapi.adinfo.details.AdInfoHolder;
import com.obleno.sdk.csapi.adinfo.details.model.AdInfoDetails;
import com.obleno.sdk.csapi.adinfo.vast.ad.NonLinearAdInfo;
import com.obleno.sdk.csapi.adinfo.vo.LinearCreative;
import com.obleno.sdk.csapi.adinfo.vo.NonLinearCreative;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEventList;
import com.obleno.sdk.csapi.player.settings.PlayerConstants;
import com.obleno.sdk.csapi.tracking.EventTracker2;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.SdkUtils;
import com.obleno.sdk.fetch.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseAdInfo {
    private static final String logTag = "a";

    /**
     * The getters that read XML dereference this, so it must be non-null for getExtensions,
     * getAdSystem and getAdTitle to work.
     */
    protected Element adElement;
    /**
     * buildAdData casts entries to CompanionInfo and uses only the first one.
     */
    protected ArrayList<CreativeInfo> inlineNodes = new ArrayList<>();
    /**
     * buildLinearAds casts every entry to NonLinearInfo.
     */
    protected ArrayList<CreativeInfo> linearNodes = new ArrayList<>();
    protected ArrayList<CompanionAd> resources = new ArrayList<>();
    protected ArrayList<EventTracker2> companionAds;
    protected String adId;
    protected String adTitle;
    /**
     * Never assigned in this class, so getImpressions returns null unless something sets it.
     */
    protected ArrayList<EventTracker2> impressions;
    protected int maxNonLinearDuration;
    protected InteractiveEventList interactive;

    public BaseAdInfo(Element adXml) {
        adElement = adXml;
        if (adElement != null) {
            // getAttribute gives an empty string when id is missing, so a missing id and an empty
            // id both become "-".
            adId = adElement.getAttribute("id");
            if (adId == null || adId.equals("")) {
                adId = "-";
            }
        } else {
            // With null input, adId stays null.
            Logger.log(LoggingBehavior.ERRORS, logTag, "adXml is null");
        }
    }

    public LinearCreative buildAdData(AdInfoDetails adDetails) {
        if (inlineNodes.size() > 0) {
            LinearCreative linear = new LinearCreative();
            AdInfoHolder adInfoHolder = new AdInfoHolder(adDetails);
            // The cast throws ClassCastException if the first entry is not a CompanionInfo.
            CompanionInfo creative = (CompanionInfo) inlineNodes.get(0);
            if (creative.getCompanions() != null && creative.getCompanions().size() > 0) {
                // Companions are copied only when the list is non-empty, so an empty list leaves
                // mediaFiles at LinearCreative's default.
                linear.mediaFiles = creative.getCompanions();
            }
            linear.mediaType = creative.getMediaType();
            linear.mediaUrls = creative.getMediaUrls();
            linear.impressionTrackers = creative.getImpressionTrackers();
            linear.clickTrackers = creative.getClicks();
            linear.durationSeconds = creative.getOffset();
            linear.advertiser = creative.getAdvertiser();
            linear.params = creative.getTrackingEvents();
            linear.clickUrl = creative.getClickUrl();
            linear.adTitle = creative.getAdTitle();
            // skippable is true exactly when mediaFiles is non-null after that copy.
            linear.skippable = linear.mediaFiles != null;

            // creativeId is taken from the creative's adParameters field, not from a separate id.
            linear.creativeId = creative.adParameters;
            return linear;
        } else {
            return null;
        }
    }

    public NodeList getExtensions() {
        // Only the first Extensions element found at any depth is used; callers then read item(0)
        // of the returned list.
        if (adElement.getElementsByTagName("Extensions") != null && adElement.getElementsByTagName("Extensions").getLength() > 0) {
            Element extensions = (Element) adElement.getElementsByTagName("Extensions").item(0);
            return XmlUtils.getElementsByTagName(extensions, "Extension", true);
        }
        return null;
    }

    public String getId() {
        return adId;
    }

    /**
     * Returns null when linearNodes is empty.
     */
    public ArrayList<NonLinearCreative> buildLinearAds(AdInfoDetails adDetails) {
        if (linearNodes.size() > 0) {
            AdInfoHolder adInfoHolder = new AdInfoHolder(adDetails);
            ArrayList filteredLinear = linearNodes;
            if (filteredLinear.size() == 0) {
                int chunk = 0;
                int sequence = 100000;
                if (this instanceof NonLinearAdInfo) {
                    int d = 0;
                    for (int i = 0; i < linearNodes.size(); i++) {
                        NonLinearInfo info = (NonLinearInfo) linearNodes.get(i);
                        d = info.getCreative().size - Math.round(PlayerConstants.referenceSize / 5);

                        if (d < sequence && d > 0) {
                            chunk = i;
                            sequence = d;
                        }
                    }
                }
                filteredLinear = new ArrayList();
                filteredLinear.add(linearNodes.get(chunk));
            }

            // Builds one NonLinearCreative per entry of filteredLinear, in list order, copying
            // each getter's value across.
            ArrayList<NonLinearCreative> ads = new ArrayList<>();
            for (int i = 0; i < filteredLinear.size(); i++) {

                NonLinearCreative linear = new NonLinearCreative();
                linear.creativeId = ((NonLinearInfo)filteredLinear.get(i)).adParameters;
                linear.mediaType = ((NonLinearInfo)filteredLinear.get(i)).getMediaType();
                linear.mediaUrls = ((NonLinearInfo)filteredLinear.get(i)).getMediaUrls();
                linear.impressionTrackers = ((NonLinearInfo)filteredLinear.get(i)).getImpressionTrackers();
                linear.clickTrackers = ((NonLinearInfo)filteredLinear.get(i)).getClicks();
                linear.durationSeconds = ((NonLinearInfo)filteredLinear.get(i)).getOffset();
                linear.advertiser = ((NonLinearInfo)filteredLinear.get(i)).getAdvertiser();
                linear.params = ((NonLinearInfo)filteredLinear.get(i)).getTrackingEvents();
                linear.clickUrl = ((NonLinearInfo)filteredLinear.get(i)).getClickUrl();
                linear.adTitle = ((NonLinearInfo)filteredLinear.get(i)).getAdTitle();
                linear.nonLinearResource = ((NonLinearInfo)filteredLinear.get(i)).getCreative();
                linear.staticResourceUrl = ((NonLinearInfo)filteredLinear.get(i)).getStaticResourceUrl();
                linear.htmlResource = ((NonLinearInfo)filteredLinear.get(i)).getHtmlResource();
                linear.iframeResource = ((NonLinearInfo)filteredLinear.get(i)).getHtmlResource();
                // Marked skippable only when both a static resource URL and a creative object are
                // present.
                linear.skippable = ((NonLinearInfo)filteredLinear.get(i)).getStaticResourceUrl() != null && ((NonLinearInfo)filteredLinear.get(i)).getCreative() != null;

                ads.add(linear);
            }

            return ads;
        } else {
            return null;
        }
    }

    public ArrayList<CompanionAd> getResources() {
        // Returns the list field itself, so callers that change it change this ad's data.
        return resources;
    }

    /**
     * The default builds a fresh empty list on each call; CompositeAdInfo.mergeAd merges it into
     * errorUrls.
     */
    public ArrayList<EventTracker2> getExternalImpressions() {
        Logger.log(LoggingBehavior.ERRORS, logTag, "External tag impression requested from an ad (VAST) which is not implementing it");
        return new ArrayList<EventTracker2>();
    }

    /**
     * Logs an error on every call, even when impressions is set, and then returns the field.
     */
    public ArrayList<EventTracker2> getImpressions() {
        Logger.log(LoggingBehavior.ERRORS, logTag, "229 Override! impressions has to be present");
        return impressions;
    }

    public String getAdSystem() {
        // The text is checked through XmlUtils first, then read again from the first AdSystem
        // descendant through the DOM.
        String adSystemElement = XmlUtils.getTagText(adElement, "AdSystem", true);
        if (adSystemElement != null && SdkUtils.isValidString(adSystemElement)) {
            Node n = adElement.getElementsByTagName("AdSystem").item(0);
            return n.getTextContent();
        } else {
            Logger.log(LoggingBehavior.ERRORS, logTag, "There is no AdSystem!");
            return null;
        }
    }

    public String getAdTitle() {
        // Uses the same two-step lookup as getAdSystem, here for AdTitle.
        String adSystemElement = XmlUtils.getTagText(adElement, "AdTitle", true);
        if (adSystemElement != null && SdkUtils.isValidString(adSystemElement)) {
            Node n = adElement.getElementsByTagName("AdTitle").item(0);
            return n.getTextContent();
        } else {
            Logger.log(LoggingBehavior.ERRORS, logTag, "There is no AdSystem!");
            return null;
        }
    }


    /**
     * CompositeAdInfo.mergeAd uses this value as the sequence when a child's own sequence is 0 or
     * less, so the default gives -1.
     */
    public int getMaxNonLinearDuration() {
        Logger.log(LoggingBehavior.ERRORS, logTag, "252 Override! maxNonLinearDuration was requested from an ad which is not implementing it");
        return -1;
    }

    public ArrayList<EventTracker2> getCompanionAds() {
        Logger.log(LoggingBehavior.ERRORS, logTag, "259 Override!");
        return null;
    }

    public String getMediaFileUrl() {
        Logger.log(LoggingBehavior.ERRORS, logTag, "265 Override!");
        return null;
    }

    public String getClickThrough() {
        Logger.log(LoggingBehavior.ERRORS, logTag, "279 Override!");
        return null;
    }

    public String getAdType() {
        Logger.log(LoggingBehavior.ERRORS, logTag, "286 Override!");
        return "";
    }

    /**
     * SingleAdInfo stores this as the ad's priority, so the default gives a priority of -1.
     */
    public int getMaxDuration() {
        Logger.log(LoggingBehavior.ERRORS, logTag, "286 Override!");
        return -1;
    }

    /**
     * Logs an error on every call, then returns the interactive field whether or not it is set.
     */
    public InteractiveEventList getInteractive() {
        Logger.log(LoggingBehavior.ERRORS, logTag, "229 Override! interactive has to be present");
        return interactive;
    }
}
