/*
 * Keeps a single, lazily created store of app settings, persisted as one record file in MainApp's
 * cacheRoot. Each setter updates the in-memory record and immediately rewrites the whole file
 * through save, while getters only read memory. The file is loaded once, when the instance is
 * first created.
 */
package com.renrevik.prefs;

import com.renrevik.MainApp;

public final class AppCache {
	private static AppCache instance;

	private CachePersistence store;

	private AppCache(String cacheDir) {
		store = new CachePersistence(cacheDir);
	}

	public static synchronized AppCache getInstance() {
		if (instance == null) {
			// Needs MainApp.onCreate to have set the app instance and cacheRoot first; the method
			// is synchronized so two threads cannot create two instances.
			instance = new AppCache(MainApp.getInstance().cacheRoot);
			instance.store.load();
		}
		return instance;
	}

	public final void setUpdateTime(long updateTime)
	{
		store.getRecord().setUpdateTime(updateTime);
		store.save();
	}

	public final void setDeviceId(String deviceId)
	{
		store.getRecord().setDeviceId(deviceId);
		store.save();
	}
	
	public final String getDeviceId()
	{
		// Returns null, or 0 for the long getters, when nothing has been saved yet, because
		// getRecord supplies an empty record.
		return store.getRecord().getDeviceId();
	}

	public final void setChannel(String channel)
	{
		store.getRecord().setChannel(channel);
		store.save();
	}
	
	public final void setRequestServerParamsTime(long requestTime)
	{
		store.getRecord().setRequestServerParamsTime(requestTime);
		store.save();
	}
	
	public final String getChannel()
	{
		return store.getRecord().getChannel();
	}
	
	
	public final void setSplashTime(long splashTime)
	{
		store.getRecord().setSplashTime(splashTime);
		store.save();
	}


	public final void setUpdateUrl(String updateUrl)
	{
		store.getRecord().setUpdateUrl(updateUrl);
		store.save();
	}

	public final long getUpdateTime()
	{
		return store.getRecord().getUpdateTime();
	}

	public final void setWebviewUserAgent(String webviewUserAgent) {
		store.getRecord().setWebviewUserAgent(webviewUserAgent);
		store.save();
	}

	public final String getUpdateUrl()
	{
		return store.getRecord().getUpdateUrl();
	}
	
	public final String getWebviewUserAgent() {
		return store.getRecord().getWebviewUserAgent();
	}
	
	public final long getRequestServerParamsTime()
	{
		return store.getRecord().getRequestServerParamsTime();
	}		

	public final long getSplashTime()
	{
		return store.getRecord().getSplashTime();
	}		

}
