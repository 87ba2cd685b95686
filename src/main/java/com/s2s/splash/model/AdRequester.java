/*
 * Contract for fetching splash ads, setting their server, and reporting shows and tracking URLs.
 */
package com.s2s.splash.model;

import java.util.List;

public interface AdRequester {
	/**
	 * 请求广告
	 */
	void fetchAds(AdRequestImpl.AdListener listener);

	void setBaseUrl(String url);

	void reportTracking(List<String> urls);

	void reportShow(int adType, String adfrom, AdRequestImpl.AdListener listener);
}
