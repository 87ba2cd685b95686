/*
 * launch passes a URL to this activity through the intent, and onCreate reads it back. onCreate
 * then builds and configures a WebView, sends download requests to BrowserLauncher, and loads the
 * page. An intent without the URL ends the activity at once.
 */
package com.s2s.splash.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.s2s.splash.util.BrowserLauncher;
import com.s2s.splash.util.WebViewHelper;

/**
 * Shows a tapped ad's click URL in a WebView built in code. Downloads go to a browser app.
 */
public class DetailActivity extends Activity {
	/**
	 * Shared by launch and onCreate, which must use the same key.
	 */
	private static final String EXTRA_URL = "url";

	/**
	 * A null activity or an empty URL does nothing.
	 */
	public static void launch(Activity activity, String url) {
		if (activity == null || TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(activity, DetailActivity.class);
		intent.putExtra(EXTRA_URL, url);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra(EXTRA_URL);
		if (TextUtils.isEmpty(url)) {
			finish();
			return;
		}
		// The WebView returned by configure is the one used from here on, so its settings are in
		// place before the client, the listener and the load.
		WebView webView = WebViewHelper.configure(this, new WebView(this));
		// Keeps links and redirects inside this page instead of handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				try {
					// url here is the download's address, not the page's.
					BrowserLauncher.open(DetailActivity.this, url);
				} catch (Exception e) {
					// no app can open the download
				}
			}
		});
		setContentView(webView);
		webView.loadUrl(url);
	}
}
