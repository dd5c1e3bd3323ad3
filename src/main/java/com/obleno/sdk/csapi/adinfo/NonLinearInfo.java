/*
 * Base for non-linear creatives: getCreative, getMediaUrl and getClickUrl log an error and return
 * null until overridden. getMediaUrls wraps the single media URL in a list, and the label decides
 * whether that URL counts as a static or an HTML resource.
 */
package com.obleno.sdk.csapi.adinfo;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.csapi.adinfo.vo.NonLinearAd;

import java.util.ArrayList;

public class NonLinearInfo extends CreativeInfo {
	private static final String TAG = "i";
	
	public NonLinearAd getCreative() {
		Logger.log(LoggingBehavior.ERRORS, TAG, "33 Override");
		return null;
	}
	
	@Override
	public ArrayList<String> getMediaUrls() {
		ArrayList<String> mediaUrls = new ArrayList<String>();
		// A null media URL gives an empty list, not a list holding null.
		if (getMediaUrl() != null) {
			mediaUrls.add(getMediaUrl());
		}
		return mediaUrls;
	}

	public String getStaticResourceUrl() {
		// The comparison is exact, so a label of "staticresource" yields null.
		return "StaticResource".equals(label) ? getMediaUrl() : null;
	}

	public String getHtmlResource() {
		return "HTMLResource".equals(label) ? getMediaUrl() : null;
	}

	public String getMediaUrl() {
		Logger.log(LoggingBehavior.ERRORS, TAG, "39 Override");
		return null;
	}
	
	public String getClickUrl() {
		Logger.log(LoggingBehavior.ERRORS, TAG, "27 Override");
		return null;
	}
}
