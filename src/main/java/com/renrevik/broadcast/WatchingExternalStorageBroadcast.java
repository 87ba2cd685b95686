/*
 * Watches media mounted, unmounted and shared broadcasts. It passes one on only when the external
 * storage state string differs from the last one seen, and it refreshes the app's storage paths
 * before the listeners run.
 */
package com.renrevik.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.renrevik.MainApp;

public class WatchingExternalStorageBroadcast extends BaseWatchingBroadcast
{
	private String lastState;
	private String currentState;
	
	public WatchingExternalStorageBroadcast(ContextWrapper context)
	{
		super(context);
		// Seeded at construction, so the first broadcast is compared with the state at that
		// moment.
		lastState = Environment.getExternalStorageState();
	}
	
	@Override
	public final IntentFilter createIntentFilter()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		// Media broadcasts carry a file data URI, and a filter without this scheme would not match
		// them.
		intentFilter.addDataScheme(ContentResolver.SCHEME_FILE);
		return intentFilter;
	}
	
	@Override
	public final boolean shouldNotify(Intent intent)
	{
		currentState = Environment.getExternalStorageState();
		boolean result = currentState != null && !currentState.equals(lastState);
		if (result)
		{
			lastState = currentState;
		}
		return result;
	}
	
	@Override
	public final BroadcastReceiver getReceiver()
	{
		return this;
	}
	
	@Override
	public final void notifyListeners()
	{
		if (registered) 
		{
			MainApp.getInstance().initStoragePaths();
		}
		
		super.notifyListeners();
		
	}
	
}
