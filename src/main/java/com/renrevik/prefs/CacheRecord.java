/*
 * Plain Gson-mapped record of the values AppCache persists: update URL and time, device id,
 * channel, splash time, WebView user agent, and the time of the last server-params request.
 */
package com.renrevik.prefs;

public class CacheRecord  {

	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("updateUrl")
	private String updateUrl;

	/**
	 * Like the other long fields, this is 0 when the file lacks it or no file exists yet.
	 */
	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("updateTime")
	private long updateTime;

	/**
	 * Stored under the JSON name "deviceID". The field can be renamed freely, but changing the
	 * serialized name would stop existing files from restoring the id, so MainApp would generate a
	 * new one.
	 */
	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("deviceID")
	private String deviceId;


	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("channel")
	private String channel;


	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("splashTime")
	private long splashTime;

	
	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("webviewUserAgent")
	private String webviewUserAgent;

	
	/**
	 * Holds milliseconds from System.currentTimeMillis. A missing value reads as 0, which makes
	 * ServerParamsUtil treat the parameters as stale.
	 */
	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("requestServerParamsTime")
	private long requestServerParamsTime;

	public final void setUpdateTime(long updateTime)
	{
		this.updateTime = updateTime;
	}

	public final void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	public final String getDeviceId()
	{
		return deviceId;
	}

	public final void setChannel(String channel)
	{
		this.channel = channel;
	}

	public final void setRequestServerParamsTime(long requestServerParamsTime)
	{
		this.requestServerParamsTime = requestServerParamsTime;
	}

	public final String getChannel()
	{
		return channel;
	}

	public final long getUpdateTime()
	{
		return updateTime;
	}


	public final void setSplashTime(long splashTime)
	{
		this.splashTime = splashTime;
	}


	public final void setUpdateUrl(String updateUrl)
	{
		this.updateUrl = updateUrl;
	}

	public final String getUpdateUrl()
	{
		return updateUrl;
	}

	public final void setWebviewUserAgent(String webViewUserAgent) {
		this.webviewUserAgent = webViewUserAgent;
	}

	public final String getWebviewUserAgent() {
		return webviewUserAgent;
	}
	// 上次向服务器请求参数的时间
	public final long getRequestServerParamsTime() {
		return requestServerParamsTime;
	}

	public final long getSplashTime() {
		return splashTime;
	}
	
}
