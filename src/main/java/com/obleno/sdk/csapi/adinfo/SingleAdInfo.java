/*
 * Wraps one BaseAdInfo and flattens it into a single Ad. getAdDetails copies the base's creatives,
 * trackers, click-through, extension text, companion trackers, interactive data and ids into a new
 * Ad, then returns it as a one-element list.
 */
package com.obleno.sdk.csapi.adinfo;

import com.obleno.sdk.csapi.adinfo.details.model.AdInfoDetails;
import com.obleno.sdk.csapi.adinfo.vo.Ad;
import com.obleno.sdk.fetch.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class SingleAdInfo extends AdInfo {
    protected BaseAdInfo baseAd;

    public SingleAdInfo() {

    }

    @Override
    public ArrayList<Ad> getAdDetails(AdInfoDetails adDetails) {
        // baseAd is dereferenced throughout, so it must be non-null before this call. The base
        // defaults then give, for example, a priority of -1 and an empty type.
        Ad ad = new Ad();
        ad.companions = baseAd.buildLinearAds(adDetails);
        ad.linear = baseAd.buildAdData(adDetails);
        ad.trackers =  baseAd.getImpressions();
        ad.adSystem =  baseAd.getAdSystem();
        ad.priority = baseAd.getMaxDuration();
        ad.errorUrls = baseAd.getExternalImpressions();
        // Assumes Ad initialises clickThroughs.
        ad.clickThroughs.add(baseAd.getClickThrough());
        ad.extra = baseAd.getExtensions() != null ? XmlUtils.getTextContent((Element) baseAd.getExtensions().item(0)) : "";
        ad.creatives = baseAd.getCompanionAds();
        ad.interactiveEvents = baseAd.getInteractive();
        ad.interactiveAds = baseAd.getResources();
        ad.id =  baseAd.getId();
        ad.type = baseAd.getAdType();
        ad.title =  baseAd.getAdTitle();
        ArrayList<Ad> ads =  new ArrayList<>();
        ads.add(ad);
        return ads;
    }
}
