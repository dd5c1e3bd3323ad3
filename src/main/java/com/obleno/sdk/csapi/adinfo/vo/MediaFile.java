/*
 * Public fields describing one media file of a creative, with a toString that prints every field
 * on one line for logging.
 */
package com.obleno.sdk.csapi.adinfo.vo;

public class MediaFile 
{
	public String source;
	public String id;
	public String type;
	public String delivery;
	public int width;
	public int height;
	/**
	 * Both flags default to true, so a file whose values were never set reads as scalable and
	 * aspect-locked.
	 */
	public boolean scalable = true;
	public boolean maintainAspectRatio = true;
	public String apiFramework;
	public int bitrate;
	
	@Override
	public String toString() {
		return "MediaFile [ source=" + source + " id=" + id + " type=" + type
				+ " delivery=" + delivery + " width=" + width + " height="
				+ height + " scalable=" + scalable + " maintainAspectRatio="
				+ maintainAspectRatio + " apiFramework=" + apiFramework
				+ " bitrate=" + bitrate + "]";
	}
}
