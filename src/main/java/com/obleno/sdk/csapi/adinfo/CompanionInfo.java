/*
 * Reads companion creatives: the media type and the URL list both come from getCompanions, which
 * here logs an error and returns null, so without an override the type is null and the list is
 * empty.
 */
package com.obleno.sdk.csapi.adinfo;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.csapi.adinfo.vo.MediaFile;

import java.util.ArrayList;

public class CompanionInfo extends CreativeInfo {
	private static final String TAG = "h";
	
	public ArrayList<MediaFile> getCompanions() {
		Logger.log(LoggingBehavior.ERRORS, TAG, "28 Override");
		return null;
	}

	@Override
	public String getMediaType() {
		// Only the first companion's type counts, and an empty list also gives null.
		return getCompanions() != null && getCompanions().size() > 0 ? getCompanions().get(0).type : null;
	}

	@Override
	public ArrayList<String> getMediaUrls() {
		ArrayList<String> mediaUrls = new ArrayList<String>();
		if (getCompanions() != null) {
			for (MediaFile mediaFile : getCompanions()) {
				mediaUrls.add(mediaFile.source);
			}
		}
		return mediaUrls;
	}

	public String getClickUrl() {
		// Takes the first click URL; the base getUrls logs and returns null, so this stays null
		// unless getUrls is overridden.
		return getUrls() != null && getUrls().size() > 0 ? getUrls().get(0) : null;
	}
}
