/*
 * Runnable that performs a request task on whatever thread runs it, then posts the task's
 * completion callback to the Android main thread.
 */
package com.obleno.sdk.csapi.handler;

import android.os.Handler;
import android.os.Looper;

import com.obleno.sdk.csapi.request.RequestTask;

public class MainThreadCallback implements Runnable
{
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private RequestTask task;
	
	public MainThreadCallback(RequestTask task)
	{	
		this.task = task;
	}
	
	@Override
	public void run()
	{
		// If this throws, the completion callback is never posted.
		task.performRequest();
		
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				task.onRequestFinished();
			}
		});
	}
}
