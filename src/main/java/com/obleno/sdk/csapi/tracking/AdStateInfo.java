/*
 * Ad playback state carried with a tracking event: timings, volume, percentage shown and view
 * size.
 */
package com.obleno.sdk.csapi.tracking;

public class AdStateInfo
{
	/**
	 * These three have only getters, so outside code cannot change them.
	 */
	private int displayTime;
	private int duration;
	private long deltaTime;
	public int volume;
	public int percentageShown;
	
	public int viewWidth;
    public int viewHeight;
	
	
	public int getDisplayTime()
	{
		return displayTime;
	}
	
	public int getDuration() {
		return duration;
	}
	
	public long getDeltaTime() {
		return deltaTime;
	}
	
	@Override
	public String toString() 
	{
		// The output leaves out viewWidth and viewHeight.
		return 	"AdStateInfo::[" + 
				"duration="          + getDuration() +
				" percentageShown="  + percentageShown +
				" displayTime="      + getDisplayTime() +
				" deltaTime="        + getDeltaTime() +
				" volume="           + volume +
				" percentageShown="  + percentageShown +
				" ]";
	}
}
