/*
 * Plain data holder for one ad, filled in by outside code: identifiers, sequence and priority, raw
 * lists of creatives, companions, click-throughs, error URLs and impressions, a linear creative,
 * event trackers, and optional interactive events with their ads.
 */
package com.obleno.sdk.csapi.adinfo.vo;

import com.obleno.sdk.csapi.adinfo.creative.CompanionAd;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEventList;
import com.obleno.sdk.csapi.tracking.EventTracker2;

import java.util.ArrayList;

public class Ad 
{
	public String id;
	
	public String type;
	
	public int sequence;
	/**
	 * Unlike the lists below, these two start as null, so check before iterating.
	 */
	public ArrayList creatives;
	public ArrayList companions;
	public ArrayList clickThroughs = new ArrayList();
	public ArrayList errorUrls = new ArrayList();
	public ArrayList impressions = new ArrayList();
	public String adTitle;
	public LinearCreative linear;
	public ArrayList<EventTracker2> trackers = new ArrayList<EventTracker2>();
	public String adSystem = "";
    public String adType = "normal";
	public String title;
	public int priority = -1;
	public String extra = "";
	public String pricing;
	public String description;
    // interactive ads
    public InteractiveEventList interactiveEvents;
    public ArrayList<CompanionAd> interactiveAds;
}
