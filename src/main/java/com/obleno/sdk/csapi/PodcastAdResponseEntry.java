package com.obleno.sdk.csapi;

import com.obleno.sdk.csapi.adinfo.creative.CompanionAd;

import java.util.ArrayList;

/**
 * An ad response entry with the interactive companions that came with the ad.
 */
public class PodcastAdResponseEntry extends AdResponseEntry {
    public ArrayList<CompanionAd> interactiveAds;
}
