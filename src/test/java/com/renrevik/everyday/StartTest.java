/*
 * Checks what MainApp.onCreate sets up and which URL MainActivity loads first. Tests start the app
 * through AppRunner, read fields from MainApp and AppCache, and take the WebView's last loaded URL
 * from its shadow. The last test controls the home URL through parameters served by a TestServer.
 */
package com.renrevik.everyday;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;

import com.igexin.sdk.PushManager;
import com.renrevik.MainApp;
import com.renrevik.prefs.AppCache;
import com.renrevik.util.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** MainApp.onCreate and the page MainActivity opens. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

	private static String loaded(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.main_webview)).getLastLoadedUrl();
	}

	@Test
	public void startSetsPathsIdAndPushThenLoadsHome() {
		// Clears the tags so that the later check sees only what this start set.
		PushManager.getInstance().setTag(null, null);
		MainActivity activity = AppRunner.startMain(null).get();
		MainApp app = MainApp.getInstance();
		// Two levels above the files dir; each app directory must lie under it and end with a
		// slash.
		String sandbox = app.getFilesDir().getParentFile().getParent();
		for (String dir : new String[] { app.cacheDir, app.tempDir, app.logDir }) {
			assertTrue(dir, dir.startsWith(sandbox) && dir.endsWith("/"));
		}
		String id = app.deviceId;
		assertTrue(id.length() > 20);
		assertEquals(id, AppCache.getInstance().getDeviceId());
		assertEquals("2.0.0.1024-qcn1001", Logger.header);
		// Idling lets the client-id broadcast reach the receiver before the tags are read.
		AppRunner.idle(0);
		assertArrayEquals(new String[] { "2.0.0", "ys_qcn1001", "qcn1001" }, PushManager.getInstance().getTags());
		assertEquals("http://127.0.0.1:8765/m/?from=app", loaded(activity));

		// Dropping the AppCache singleton forces it to be built again, so getting the same
		// deviceId afterwards shows the id was stored, not just kept in the old instance.
		AppRunner.resetStatic(AppCache.class, "instance");
		app.onCreate();
		assertEquals(id, app.deviceId);
	}

	@Test
	public void deviceIdComesFromAndroidIdOnce() {
		MainApp app = AppRunner.startApp();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		// With no cached id, onCreate derives one from ANDROID_ID.
		AppCache.getInstance().setDeviceId(null);
		app.onCreate();
		assertEquals("900150983cd24fb0d6963f7d28e17f72", app.deviceId);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Once cached, the id stays the same even though ANDROID_ID has changed.
		app.onCreate();
		assertEquals("900150983cd24fb0d6963f7d28e17f72", app.deviceId);
		AppCache.getInstance().setDeviceId(null);
		// With no cached id and ANDROID_ID set to the value above, the id becomes "bbb" followed
		// by 29 digits.
		app.onCreate();
		assertTrue(app.deviceId, app.deviceId.matches("bbb\\d{29}"));
	}

	@Test
	public void homeUrlFromSetupParameterOrTestChannel() throws Exception {
		try (TestServer server = new TestServer()) {
			AppRunner.storeParams(server, "setup", "loadurl", "http://127.0.0.1:8765/shop");
			// The loadurl setup parameter replaces the home base, and "/?from=app" is appended to
			// it.
			assertEquals("http://127.0.0.1:8765/shop/?from=app", loaded(AppRunner.startMain(null).get()));

			// Zeroing the request time makes the next start request the parameters again.
			AppCache.getInstance().setRequestServerParamsTime(0);
			AppRunner.storeParams(server, "setup", "loadurl", "http://127.0.0.1:8765/shop", "expireTime", "2020-01-01 00:00");
			// With an expireTime given, the same loadurl no longer applies and the default home
			// loads.
			assertEquals("http://127.0.0.1:8765/m/?from=app", loaded(AppRunner.startMain(null).get()));

			MainApp app = MainApp.getInstance();
			Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
			// With the manifest channel set to qcn8888, the home is /test even though loadurl is
			// set.
			meta.putString("KEY_CHANNEL", "qcn8888");
			AppCache.getInstance().setRequestServerParamsTime(0);
			AppRunner.storeParams(server, "setup", "loadurl", "http://127.0.0.1:8765/shop");
			assertEquals("http://127.0.0.1:8765/test/?from=app", loaded(AppRunner.startMain(null).get()));
		}
	}
}
