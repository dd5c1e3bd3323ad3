/*
 * Describes a no-ad result: getAdDetails ignores its argument and returns one Ad of type "empty",
 * with empty lists, an empty id, one empty click-through, and null linear and companion parts.
 */
package com.obleno.sdk.csapi.adinfo;

import com.obleno.sdk.csapi.adinfo.details.model.AdInfoDetails;
import com.obleno.sdk.csapi.adinfo.vo.Ad;

import java.util.ArrayList;

public class EmptyAdInfo extends AdInfo {

	@Override
	public ArrayList<Ad> getAdDetails(AdInfoDetails adInfoDetails) {
		Ad ad = new Ad();
		ad.adType = "empty";
		ad.trackers = new ArrayList<>();
		ad.id = "";
		ad.creatives = new ArrayList<>();
		ad.errorUrls = new ArrayList<>();
		ad.clickThroughs.add("");
		ad.linear = null;
		ad.companions = null;
		ArrayList<Ad> ads = new ArrayList<Ad>();
		ads.add(ad);
		return ads;
	}
}
