package com.obleno.sdk.csapi.tracking;

import android.os.Looper;

import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.HashMap;

public class EventTracker
{
	public TrackerBundle source;
	/**
	 * Log tag for this class.
	 */
	private static final String tag = "c";
	
	/**
	 * Kept in the object but never read or written in the methods shown here.
	 */
	private HashMap<String, Boolean> fired = new HashMap<String, Boolean>();
	
	public EventTracker(TrackerBundle source)
	{
		this.source = source;
	}
	
	/**
	 * Get the trackers registered for a specific event, or an empty list if there are none
	 */
	private synchronized ArrayList getEvents(String events) 
	{
		ArrayList result = new ArrayList();
		// A missing or null entry returns a new empty list, so callers never get null.
		if(source.extras != null && source.extras.get(events) != null)
		{			
			// The unchecked cast throws if the bundle holds anything other than an ArrayList under
			// this key.
			result = (ArrayList)source.extras.get(events);
		}
		else
		{
			Logger.log(LoggingBehavior.ERRORS, 
					tag, 
					"No tracking events found! for: " + events);
		}
		return result;
	}
		
	/**
	 * Runs every tracker of the list for the event, off the main thread when called from it
	 */
	private void dispatch(final TrackingEvent ev, final ArrayList events)
	{
		final int size = events.size();
		
		Logger.log(LoggingBehavior.INFORMATIONAL, tag, "tracking event:" + ev.getUrl() + " found "+size+" mathces");
		
		for(int i = 0; i < size; i++)
		{
			final EventTracker2 tracker = (EventTracker2)events.get(i);
			if(tracker != null)
			{
				Logger.log(LoggingBehavior.INFORMATIONAL, tag, "executing tracking event:"+ev.getUrl());
				
				// From the main thread each tracker is handed to the executor, keeping network
				// work off it; from other threads it runs in order right here.
				if (Looper.myLooper() == Looper.getMainLooper())
				{
					try
					{
						SdkExecutors.executor.execute(new Runnable()
						{
							public void run()
							{
								tracker.track(ev, source);
							};
						});
					}
					catch(Exception e)
					{
						// Only a failed hand-off is caught; errors inside the track call itself
						// are not.
						Logger.log(LoggingBehavior.ERRORS, tag, "executeOnCollection exception:" + e.toString());
					}

				}
				else
				{
					//run on the current thread
					tracker.track(ev, source);
				}

			}
		}
	}
	
	/**
	 * Fire the "creativeview" trackers for the event
	 */
	public synchronized void track(TrackingEvent event)
	{
		// Always uses the "creativeview" trackers; the event's own URL is used only for logging
		// and is passed through to each tracker.
		ArrayList members = getEvents("creativeview");
		dispatch(event, members);
	}
}
