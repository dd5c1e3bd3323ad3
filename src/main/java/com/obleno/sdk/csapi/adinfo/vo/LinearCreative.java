/*
 * Creative that marks itself linear when built and adds a list of media files.
 */
package com.obleno.sdk.csapi.adinfo.vo;

import java.util.ArrayList;

public class LinearCreative extends Creative 
{
	// media file holder
	public ArrayList<MediaFile> mediaFiles;
	
	public LinearCreative() 
	{
		linear = true;
	}
}
