/*
 * A node in the ad tree that either follows one wrapper URL or groups several ads, and merges its
 * own base ad into what its children return. Once setBaseAdInfo has run, load fetches wrapperUrl
 * through an AdLoader registered with this object as its listener, and onRequestComplete adds the
 * loaded ad as a child. Without a loader, load starts each composite child, and onRequestComplete
 * waits until they are all ready before reporting up. The listener set through setParent receives
 * completion and errors, carrying them toward the root. getAdDetails then flattens the children's
 * ads and merges each one with baseAd when a base ad is present.
 */
package com.obleno.sdk.csapi.adinfo;

import com.obleno.sdk.AdData;
import com.obleno.sdk.csapi.adinfo.details.model.AdInfoDetails;
import com.obleno.sdk.csapi.adinfo.loader.AdLoader;
import com.obleno.sdk.csapi.adinfo.vo.Ad;
import com.obleno.sdk.csapi.adinfo.vo.LinearCreative;
import com.obleno.sdk.csapi.adinfo.vo.NonLinearCreative;
import com.obleno.sdk.csapi.tracking.EventTracker2;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.SdkUtils;
import com.obleno.sdk.fetch.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class CompositeAdInfo extends AdInfo implements AdInfoListener {
    private static final String logTag2 = "c";

    /**
     * Set only through setBaseAdInfo; it stays null for the multi-ad groups that parseAd builds.
     */
    protected BaseAdInfo baseAd;
    /**
     * A non-null loader marks this node as following a wrapper; load and onRequestComplete branch
     * on it.
     */
    public AdLoader adRequest;
    protected ArrayList<AdInfo> children = new ArrayList<>();
    private AdInfoListener listener;
    /**
     * Taken from the base ad's click-through value and passed to the loader as the URL to fetch.
     */
    public String wrapperUrl;
    public String wrapperTag;
    private int sequence = 0;
    /**
     * Cache that is filled on the first call to getAdDetails.
     */
    private ArrayList compositeAds;

    public CompositeAdInfo() {
        adType = "composite";
    }

    /**
     * Builds a new Ad from one child ad plus baseAd, but it also changes childAd's lists and
     * baseAd's companion trackers in place.
     */
    private Ad mergeAd(Ad childAd, AdInfoDetails adDetails) {
        Ad result = new Ad();

        result.trackers = SdkUtils.mergeLists(baseAd.getImpressions(), childAd.trackers);
        result.errorUrls = SdkUtils.mergeLists(baseAd.getExternalImpressions(), childAd.errorUrls);
        ArrayList baseAdsClickThroughts = new ArrayList();
        // The base click-through goes into a one-element list, which holds null when the base has
        // none, and is merged after the child's click-throughs.
        baseAdsClickThroughts.add(baseAd.getClickThrough());

        result.clickThroughs = SdkUtils.mergeLists(childAd.clickThroughs, baseAdsClickThroughts);
        // Text from the base's first Extension is appended to the child's extra string.
        result.extra =  baseAd.getExtensions() != null ? childAd.extra + XmlUtils.getTextContent((Element) baseAd.getExtensions().item(0)) : childAd.extra;
        int i= 0;
        if (baseAd.getCompanionAds() != null) {
            // Each base companion tracker's count grows by 1 for an empty child or a child with no
            // creatives, and otherwise by the first child creative's count. For example, a count
            // of 2 plus a child creative count of 3 gives 5.
            for (i = 0; i < baseAd.getCompanionAds().size(); i++) {
                if (childAd.adType.equalsIgnoreCase("empty") || childAd.creatives.size() <= 0) {
                    baseAd.getCompanionAds().get(i).count = baseAd.getCompanionAds().get(i).count + 1;
                } else {
                    baseAd.getCompanionAds().get(i).count = baseAd.getCompanionAds().get(i).count + ((EventTracker2) childAd.creatives.get(0)).count;
                }
            }
            result.creatives = new ArrayList<>();
            childAd.creatives.addAll(baseAd.getCompanionAds());
        }
        else {
            result.creatives = childAd.creatives;
        }


        // buildAdData returns null when there are no inline entries, and a null skips the linear
        // merge below.
        LinearCreative baseLinearCreative = baseAd.buildAdData(adDetails);


        if (childAd.linear != null && baseLinearCreative != null) {
            // Base URLs and trackers are appended in place to the child's own lists, after the
            // child's entries.
            childAd.linear.mediaUrls.addAll(baseLinearCreative.mediaUrls);
            childAd.linear.impressionTrackers.addAll(baseLinearCreative.impressionTrackers);
            childAd.linear.clickTrackers.addAll(baseLinearCreative.clickTrackers);
            // mergeMaps builds new lists, so the base creative's param lists stay as they are for
            // the next child.
            childAd.linear.params = mergeMaps(baseLinearCreative.params, childAd.linear.params);
        }

        ArrayList<NonLinearCreative> baseNonLinearAds = baseAd.buildLinearAds(adDetails);
        if (baseNonLinearAds != null) {
            for (NonLinearCreative baseAdCompanion: baseNonLinearAds) {
                // Base creatives without a static URL only lend their tracking params, merged into
                // every child companion with base entries first. Those with a static URL are
                // appended as companions themselves.
                if (baseAdCompanion.staticResourceUrl == null) {
                    if (childAd.companions != null) {
                        for (NonLinearInfo childAdCompanion: (ArrayList<NonLinearInfo>) childAd.companions) {
                            childAdCompanion.setTrackingEvents(mergeMaps(baseAdCompanion.params, childAdCompanion.getTrackingEvents()));
                        }
                    }
                } else {
                    childAd.companions.add(baseAdCompanion);
                }
            }
        }

        result.linear = childAd.linear;
        result.companions = childAd.companions;
        // A child sequence of 0 or less falls back to baseAd.getMaxNonLinearDuration, which is -1
        // unless overridden.
        result.sequence = childAd.sequence > 0 ? childAd.sequence : baseAd.getMaxNonLinearDuration();
        result.adType = childAd.adType;
        result.impressions = childAd.impressions;
        result.interactiveAds = childAd.interactiveAds;
        result.interactiveEvents = childAd.interactiveEvents;
        result.id = childAd.id;
        result.type = childAd.type;
        result.title = childAd.title;
        return result;
    }

    /**
     * Keys in both maps get a new list of hashMap1's entries followed by hashMap2's; values must be
     * ArrayList<String>. Example: {a:[1]} and {a:[2], b:[3]} give {a:[1,2], b:[3]}.
     */
    private HashMap<String, Object> mergeMaps(HashMap<String, Object> hashMap1, HashMap<String, Object>  hashMap2) {
        HashMap<String, Object> result = new HashMap<>();

        for (Map.Entry<String, Object> entry: hashMap1.entrySet()) {
            if (hashMap2.get(entry.getKey()) != null) {
                ArrayList<String> merged = new ArrayList<>((ArrayList<String>) entry.getValue());
                merged.addAll((ArrayList<String>) hashMap2.get(entry.getKey()));
                result.put(entry.getKey(), merged);
            } else {
                // Keys found only in hashMap1 keep its list object rather than a copy.
                result.put(entry.getKey(), hashMap1.get(entry.getKey()));
            }
        }

        for (Map.Entry<String, Object> entry: hashMap2.entrySet()) {
            // Keys already placed from hashMap1 are skipped, so shared keys keep their merged
            // list.
            if (result.get(entry.getKey()) == null) {
                result.put(entry.getKey(), hashMap2.get(entry.getKey()));
            }
        }

        return result;
    }

    @Override
    public ArrayList<Ad> getAdDetails(AdInfoDetails adDetails) {
        // The list is built only once; later calls return the cached list even if adDetails
        // differs.
        if (this.compositeAds == null) {
            this.compositeAds = new ArrayList<Ad>();
            for (AdInfo ai : children) {
                // The order of the result follows child order, then the order of each child's ads.
                ArrayList<Ad> temp = ai.getAdDetails(adDetails);
                for (Ad ad: temp) {
                    if (baseAd != null) {
                        this.compositeAds.add(mergeAd(ad, adDetails));
                    } else {
                        this.compositeAds.add(ad);
                    }
                }
            }
        }
        return this.compositeAds;
    }

    @Override
    public void onRequestComplete() {
        Logger.log(LoggingBehavior.INFORMATIONAL, logTag2, "adRequestCompleted");
        // With no loader, this node groups several ads and finishes only when its composite
        // children have finished.
        if (adRequest == null) {
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag2, "adrequest null");

            boolean waiting = false;
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) instanceof CompositeAdInfo) {
                    CompositeAdInfo ai = (CompositeAdInfo) children.get(i);
                    // A single unfinished composite child makes this call return early; that
                    // child's own completion calls back here through its listener to check again.
                    if (ai.ready == false) {
                        waiting = true;
                        break;
                    }
                }
            }
            if (waiting == true) {
                return;
            }
            ready = true;
                // listener must be set before it is used below
        } else {
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag2, "adRequest exists");
            // The wrapped response's ad becomes this wrapper's child.
            addChild(adRequest.getAdInfo());
            // The node is marked ready before the parent is told, so the parent's check sees it as
            // finished.
            ready = true;
            if (listener == null) {
                return;
            }
        }
        listener.onRequestComplete();
    }

    public void load(AdData.AdMode mode) {
        Logger.log(LoggingBehavior.INFORMATIONAL, logTag2, "AdInfoComposite load");
        if (adRequest != null) {
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag2, "have adRequest wrapperUrl=" + wrapperUrl);
            // setBaseAdInfo registered this node as the loader's listener, so completion is
            // handled by this node's onRequestComplete rather than here.
            adRequest.load(wrapperUrl, mode);
        } else {
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag2, "before multiple");

            Logger.log(LoggingBehavior.INFORMATIONAL, logTag2, "multiple children length=" + children.size());
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) instanceof CompositeAdInfo) {
                    Logger.log(LoggingBehavior.INFORMATIONAL, logTag2, "AdInfoComposite");
                    CompositeAdInfo ai = (CompositeAdInfo) children.get(i);
                    // The parent is set before the child's load starts, so a child that finishes
                    // reports to this node.
                    ai.setParent((AdInfoListener) this);
                    ai.adRequest.load(ai.wrapperUrl, mode);
                }
            }
            // Called once after starting the children; it returns early while any of them is still
            // pending.
            onRequestComplete();
        }
    }

    // CompositeAdInfo - setbaseAdInfo
    protected void setBaseAdInfo(BaseAdInfo baseInfo) {
        // Each call replaces any earlier loader with a new one that listens to this node.
        this.baseAd = baseInfo;
        wrapperUrl = baseInfo.getClickThrough();
        wrapperTag = baseInfo.getMediaFileUrl();
        adRequest = new AdLoader();
        adRequest.setListener(this);
    }

    // CompositeAdInfo  - addChild
    public void addChild(AdInfo child) {
        // Null children are ignored, so a wrapped response that yields no ad adds nothing.
        if (child != null) {
            this.children.add(child);
        }
    }

    // CompositeAdInfo  - setParent
    @Override
    public void setParent(AdInfoListener s) {
            // Only one listener is kept; a later call replaces the earlier one.
            this.listener = s;
    }

    // CompositeAdInfo  - onError
    @Override
    public void onError(String s) {
        // Errors go up to the parent when one is set, and are dropped otherwise.
        if (this.listener != null) {
            this.listener.onError(s);
        }
    }

}
