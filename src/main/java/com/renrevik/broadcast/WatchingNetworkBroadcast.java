/*
 * Watches connectivity change broadcasts and forwards those that carry network info to listeners,
 * after reporting whether the network is CONNECTED.
 */
package com.renrevik.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;

import com.renrevik.util.Reporter;

public class WatchingNetworkBroadcast extends BaseWatchingBroadcast
{
	/**
	 * Holds the info from the latest broadcast; shouldNotify stores it and notifyListeners reads
	 * it, so they must run in that order.
	 */
	Parcelable networkInfo;
	
	public WatchingNetworkBroadcast(ContextWrapper context)
	{
		super(context);
	}
	
	@Override
	public final IntentFilter createIntentFilter()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		return intentFilter;
	}
	
	@Override
	public final boolean shouldNotify(Intent intent)
	{
		networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		return networkInfo != null;
	}
	
	@Override
	public final BroadcastReceiver getReceiver()
	{
		return this;
	}
	
	@Override
	public final void notifyListeners()
	{
		if (registered && networkInfo != null) 
		{
			// Any state other than CONNECTED, such as CONNECTING, counts as not connected.
			boolean connected = ((NetworkInfo) networkInfo).getState() == NetworkInfo.State.CONNECTED;
			String report = "isConnected: " + connected;
			Reporter.report();
		}
		
		super.notifyListeners();
		
	}
	
}
