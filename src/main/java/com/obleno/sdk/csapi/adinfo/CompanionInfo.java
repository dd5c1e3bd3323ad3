package com.obleno.sdk.csapi.adinfo;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.csapi.adinfo.vo.MediaFile;

import java.util.ArrayList;

/**
 * Base type for companion creatives; the getter below must be overridden.
 */
public class CompanionInfo extends CreativeInfo {
	private static final String TAG = "h";
	
	/**
	 * Returns null unless a subclass overrides it.
	 */
	public ArrayList<MediaFile> getCompanions() {
		Logger.log(LoggingBehavior.ERRORS, TAG, "28 Override");
		return null;
	}
}
