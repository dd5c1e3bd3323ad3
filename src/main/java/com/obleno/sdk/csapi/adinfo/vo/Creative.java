/*
 * Public fields shared by linear and non-linear creatives; each subclass constructor sets the
 * linear flag, and the list fields stay null until filled.
 */
package com.obleno.sdk.csapi.adinfo.vo;

import com.obleno.sdk.csapi.tracking.EventTracker2;

import java.util.ArrayList;
import java.util.HashMap;

public class Creative 
{
	public String adTitle;
	public HashMap<String,Object> params;	
	public boolean linear;
	
	public String mediaType;
	public int durationSeconds;
	public String advertiser;
	public boolean skippable;
	public String creativeId;
	public String clickUrl;
	public ArrayList<String> mediaUrls;
	
	public ArrayList<EventTracker2> impressionTrackers;
	public ArrayList<EventTracker2> clickTrackers;

}
