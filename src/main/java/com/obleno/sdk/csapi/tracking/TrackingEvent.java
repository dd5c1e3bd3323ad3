/*
 * Pairs a tracking URL with ad state, which this constructor leaves null.
 */
package com.obleno.sdk.csapi.tracking;

public class TrackingEvent
{
	private String url;
	private AdStateInfo stateInfo;

	
	public TrackingEvent(String url)
	{
		this.url = url;
		this.stateInfo = null;
	}

	public String getUrl()
	{
		return url;
	}

	public AdStateInfo getStateInfo()
	{
		return stateInfo;
	}
	
	
}
