/*
 * Exercises MainActivity's page the way the browser engine would drive it. The tests call the
 * WebViewClient, WebChromeClient and DownloadListener that the activity installed on its WebView,
 * swipe the pull-to-refresh frame, click the error page's buttons and send network broadcasts.
 * They then check view visibility, the WebView shadow's reload count and the intents the activity
 * started.
 */
package com.renrevik.everyday.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrevik.MainApp;
import com.renrevik.everyday.AppRunner;
import com.renrevik.everyday.MainActivity;
import com.renrevik.everyday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** The page MainActivity shows, with the engine's calls made as the engine would. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebPageViewTest {
	private MainActivity activity;
	private WebView page;

	private void start() {
		activity = AppRunner.startMain(null).get();
		page = activity.findViewById(R.id.main_webview);
	}

	private void pull() {
		// A downward drag on the pull-to-refresh frame, from y 10 to y 80.
		AppRunner.swipe(activity.findViewById(R.id.rotate_header_web_view_frame), 50, 10, 50, 80);
	}

	@Test
	public void pageLoadsBecomesReadyAndShowsErrorPage() throws Exception {
		start();
		View progress = activity.findViewById(R.id.progressbar);
		View error = activity.findViewById(R.id.error_page);
		shadowOf(page).getWebViewClient().onPageStarted(page, page.getUrl(), null);
		// The progress bar shows after the page-started call and a short idle.
		AppRunner.idle(100);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		AppRunner.idle(1400);
		assertEquals(View.GONE, progress.getVisibility());
		pull();
		// 1400 ms after full progress the page is not ready yet, since it becomes ready 1.5 s
		// after, so this pull does nothing; 200 ms later the pull reloads once.
		assertEquals(0, shadowOf(page).getReloadInvocations());
		AppRunner.idle(200);
		pull();
		assertEquals(1, shadowOf(page).getReloadInvocations());

		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", page.getUrl());
		// A load error hides the page and shows the error page in its place.
		assertEquals(View.GONE, page.getVisibility());
		assertEquals(View.VISIBLE, error.getVisibility());
		pull();
		Thread.sleep(1000); // the reload button reads the wall clock
		activity.findViewById(R.id.webview_error_reflesh_btn).performClick();
		activity.findViewById(R.id.webview_error_reflesh_btn).performClick();
		// The pull and the two clicks together add only one reload, taking the count from 1 to 2.
		assertEquals(2, shadowOf(page).getReloadInvocations());
		activity.findViewById(R.id.webview_error_setting_btn).performClick();
		// The settings button opens the system settings screen.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void linksAndDownloads() {
		start();
		WebViewClient client = shadowOf(page).getWebViewClient();
		ShadowActivity shadow = shadowOf(activity);
		// mailto links are handled by starting a SENDTO intent that carries the link as its data.
		assertTrue(client.shouldOverrideUrlLoading(page, "mailto:help@127.0.0.1"));
		Intent mail = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@127.0.0.1", mail.getDataString());
		// The app's own host stays in the WebView, even over https, so the call returns false and
		// no intent starts.
		assertFalse(client.shouldOverrideUrlLoading(page, "https://127.0.0.1:8765/m/list"));
		assertNull(shadow.getNextStartedActivity());
		// another host's page opens in the browser, not in the page with the app's bridge
		assertTrue(client.shouldOverrideUrlLoading(page, "https://example.com/news"));
		assertEquals("https://example.com/news", shadow.getNextStartedActivity().getDataString());
		// Any other scheme goes to an app through a VIEW intent in the browsable category.
		assertTrue(client.shouldOverrideUrlLoading(page, "weixin://pay?id=1"));
		Intent app = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, app.getAction());
		assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals("weixin://pay?id=1", app.getDataString());

		DownloadListener downloads = shadowOf(page).getDownloadListener();
		// This file starts no activity, while the game.apk download below is handed on through
		// ACTION_VIEW.
		downloads.onDownloadStart("http://127.0.0.1:8765/files/duobao_2.apk?v=2", "", "", "", 1);
		assertNull(shadow.getNextStartedActivity());
		downloads.onDownloadStart("http://127.0.0.1:8765/files/game.apk?v=1", "", "", "", 1);
		Intent browser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:8765/files/game.apk?v=1", browser.getDataString());
	}

	@Test
	public void networkBackReloadsAndDestroyEmptiesTemp() throws Exception {
		ActivityController<MainActivity> controller = AppRunner.startMain(null);
		activity = controller.get();
		page = activity.findViewById(R.id.main_webview);
		// A broadcast that reports a connected mobile network.
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo",
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(change);
		AppRunner.idle(0);
		// With a connection, the page reloads once.
		assertEquals(1, shadowOf(page).getReloadInvocations());
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		// With the mobile info removed and Wi-Fi off, the same broadcast no longer reloads, so the
		// activity checks the connectivity state itself and not just the extra.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		activity.getSystemService(WifiManager.class).setWifiEnabled(false);
		activity.sendBroadcast(change);
		AppRunner.idle(0);
		assertEquals(1, shadowOf(page).getReloadInvocations());

		File temp = new File(MainApp.getInstance().tempDir, "photo.jpg");
		// The test needs tempDir to be new, because mkdirs returns false when the directory
		// already exists.
		assertTrue(temp.getParentFile().mkdirs() && temp.createNewFile());
		// Destroying the activity empties tempDir.
		controller.pause().stop().destroy();
		assertFalse(temp.exists());
	}
}
