/*
 * Queues a Runnable onto the Android main thread through one shared Handler bound to the main
 * Looper, created on first call; the task always runs later, never inline.
 */
package com.renrevik.base;

import android.os.Handler;
import android.os.Looper;

/**
 * handle task on Main Thread
 */
public final class MainThreadPoster 
{
	
	private static Handler mainHandler;
	
	public static void post(Runnable runnable)
	{
		if (mainHandler == null)
		{
			mainHandler = new Handler(Looper.getMainLooper());
		}
		Handler handler = mainHandler;
		if (Thread.currentThread() == handler.getLooper().getThread()) 
		{
			handler.post(runnable);
		} 
		else 
		{
			handler.post(runnable);
		}
		
	}
	
	
	
}
