/*
 * Base for receivers that watch a system broadcast and fan it out to ChangeListeners. Subclasses
 * supply the filter, the receiver object and a shouldNotify test. startWatching registers with the
 * wrapped context, onReceive runs the test, and notifyListeners calls each listener only while
 * registered is true. stopWatching clears that flag before unregistering, so notifyListeners stops
 * calling listeners first.
 */
package com.renrevik.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrevik.util.Reporter;

import java.util.ArrayList;

public abstract class BaseWatchingBroadcast extends BroadcastReceiver
{
	
	public interface ChangeListener
	{
		public void onChanged();
	}
	
	private final ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
	/**
	 * Starts true so that calling stopWatching before any startWatching skips unregisterReceiver.
	 */
	private boolean unregistered = true;
	protected final ContextWrapper context;
	protected boolean registered;
	
	public BaseWatchingBroadcast(ContextWrapper context)
	{
		this.context = context;
	}
	
	public abstract IntentFilter createIntentFilter();
	
	public final void addListener(ChangeListener listener)
	{
		if (listener != null) 
		{
			listeners.add(listener);
		}
	}
	
	public abstract boolean shouldNotify(Intent intent);
	
	public abstract BroadcastReceiver getReceiver();
	
	public final void removeListener(ChangeListener listener)
	{
		listeners.remove(listener);
	}
	
	public final void startWatching()
	{
		context.registerReceiver(getReceiver(), createIntentFilter());
		registered = true;
		unregistered = false;
	}
	
	public final void stopWatching()
	{
		try
		{
			if (!unregistered)
			{
				registered = false;
				context.unregisterReceiver(getReceiver());
				unregistered = true;
			}
		} 
		catch (IllegalArgumentException exception)
		{
			// Android throws this for a receiver that is not registered; the exception is
			// swallowed and leads only to a Reporter flush.
			String errMsg = "stopWatchingLocaleChange: " + exception.getMessage();
			Reporter.flush();
		}
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (shouldNotify(intent)) 
		{
			notifyListeners();
		}
	}
	
	public void notifyListeners()
	{
		if (registered) 
		{
			for (ChangeListener listener : listeners)
			{
				if (listener != null)
				{
					listener.onChanged();
				}
			}
		}
	}
	
}
