/*
 * Receives loaded ad data and the request to end the splash.
 */
package com.s2s.splash.view;

import com.s2s.splash.model.CommonBean;

public interface SplashCallback {
	void onAdLoaded(CommonBean commonBean);

	void onFinished();
}
