/*
 * Builds ad-server URLs from a DeviceInfo and sends them through HttpExecutor. fetchAds turns
 * every method declared on DeviceInfo into a query pair by reflection and hands the parsed
 * CommonBean to an AdListener. reportShow sends a short show_track query, and reportTracking
 * fetches a list of tracking URLs with a cached User-Agent header. adUrl and showTrackUrl are
 * derived from baseUrl, so setBaseUrl must run before the fetch calls for them to reach another
 * server.
 */
package com.s2s.splash.model;

import android.net.Uri;
import android.text.TextUtils;

import com.s2s.splash.util.HttpExecutor;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public final class AdRequestImpl implements AdRequester {
	private DeviceInfo deviceInfo;
	/**
	 * Holds only the User-Agent entry once a non-empty value is seen, and stays null until then.
	 */
	private HashMap<String, String> headerCache;
	private final String userAgentKey = "User-Agent";
	public String baseUrl = "http://ads-service.example/";
	public String adUrl = baseUrl + "ad";
	public String showTrackUrl = baseUrl + "show_track";

	public AdRequestImpl(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	/**
	 * Calls each method declared on DeviceInfo with no arguments and joins name=value pairs with
	 * '&', URL-encoding both sides. A null result becomes an empty value, and a method that throws
	 * is skipped. Pair order follows getDeclaredMethods, which is unspecified. Example: uid()
	 * returning "a b" and dpi() returning 480 give uid=a+b&dpi=480, in either order.
	 */
	private String encodeDeviceInfo() {
		Method[] declaredMethods = (DeviceInfo.class).getDeclaredMethods();
		String queryStr = "";
		for (Method method : declaredMethods) {
			try {
				String key = method.getName();
				String value = "";
				if (method.invoke(deviceInfo) != null) {
					value = method.invoke(deviceInfo).toString();
				}
				queryStr += (URLEncoder.encode(key, "utf-8") + "=")
						+ URLEncoder.encode(value, "utf-8") + "&";

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Drops the separator left after the last pair; an empty result stays empty.
		if (queryStr.endsWith("&")) {
			queryStr = queryStr.substring(0, queryStr.length() - 1);
		}
		return queryStr;
	}

	/**
	 * Returns the cached map when present, otherwise reads user_agent() and caches it. If the
	 * agent is empty or the call throws, the result is null.
	 */
	private HashMap<String, String> getHeaders(DeviceInfo deviceInfo) {
		HashMap<String, String> headers = null;
		try {
			if (headerCache != null && headerCache.containsKey(userAgentKey)) {
				headers = headerCache;
			} else {
				String ua = deviceInfo.user_agent();
				if (!TextUtils.isEmpty(ua)) {
					headerCache = new HashMap<String, String>();
					headerCache.put(userAgentKey, ua);
				}
				headers = headerCache;
			}
		} catch (Exception e) {
		}
		return headers;
	}

	// 上报广告点击和显示
	@Override
	public void reportShow(final int adType, final String adfrom,
			final AdListener listener) {
		HttpExecutor.TypedCallback callback = new HttpExecutor.TypedCallback<String>() {
			@Override
			public void onFailure() {
				listener.onFailure();
			}

			@Override
			public void onResult(String result) {
				listener.onError(result);
			}
		};
		// 拼接url
		Uri.Builder showTrackBuilder = Uri.parse(showTrackUrl).buildUpon();
		// ad_from goes through String.valueOf, so a null adfrom is sent as the text null.
		showTrackBuilder.appendQueryParameter("ad_type", String.valueOf(adType));
		showTrackBuilder.appendQueryParameter("ad_from",
				String.valueOf(adfrom));
		showTrackBuilder.appendQueryParameter("channel",
				deviceInfo.channel());
		showTrackBuilder.appendQueryParameter("version",
				deviceInfo.app_version());
		showTrackBuilder.appendQueryParameter("brand",
				deviceInfo.brand());
		showTrackBuilder.appendQueryParameter("tzone_offset",
				String.valueOf(deviceInfo.tzone_offset()));
		HttpExecutor.fetch(showTrackBuilder.toString(), callback);
	}

	// 获取广告数据
	@Override
	public void fetchAds(final AdListener listener) {
		HttpExecutor.TypedCallback callback = new HttpExecutor.TypedCallback<CommonBean>() {
			@Override
			public void onFailure() {
				listener.onFailure();
			}

			@Override
			public void onResult(CommonBean result) {
				listener.onSuccess(result);
			}
		};
		String queryStr = encodeDeviceInfo();
		Uri.Builder adUriBuilder = Uri.parse(adUrl).buildUpon();
		// The device query is already encoded, so it is set raw; ad_type=1 is then appended after
		// the device pairs.
		adUriBuilder.encodedQuery(queryStr);
		adUriBuilder.appendQueryParameter("ad_type", String.valueOf(1));
		HttpExecutor.fetch(adUriBuilder.toString(), callback);
	}

	@Override
	public void setBaseUrl(String url) {
		baseUrl = url;
		adUrl = baseUrl + "ad";
		showTrackUrl = baseUrl + "show_track";
	}

	@Override
	public void reportTracking(List<String> urls) {
		HttpExecutor.fetchAll(urls, getHeaders(deviceInfo));
	}

	public static interface AdListener {
		void onSuccess(CommonBean commonBean);

		void onError(String error);

		void onFailure();
	}
}
