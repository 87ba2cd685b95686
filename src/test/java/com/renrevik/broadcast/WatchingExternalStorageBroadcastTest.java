/*
 * Sends media mount and unmount broadcasts to the running app and watches two effects. The first
 * is whether MainApp reads its paths again, seen as cacheDir coming back non-null. The second is
 * how many times listeners on WatchingExternalStorageBroadcast are told.
 */
package com.renrevik.broadcast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.renrevik.MainApp;
import com.renrevik.everyday.AppRunner;
import com.renrevik.everyday.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WatchingExternalStorageBroadcastTest {
	/**
	 * Counts listener calls; JUnit makes a new instance for each test, so it starts at 0.
	 */
	private int notified;

	/** The cache folder after the broadcast, or null when MainApp did not read its paths again. */
	private static String broadcast(MainApp app, String state, String action) {
		// Cleared first, so a non-null value afterwards can only come from a new read.
		app.cacheDir = null;
		ShadowEnvironment.setExternalStorageState(state);
		app.sendBroadcast(new Intent(action, Uri.parse("file:///sdcard")));
		// Runs the main looper so the broadcast is delivered before cacheDir is read.
		AppRunner.idle(0);
		return app.cacheDir;
	}

	@Test
	public void storageChangeRereadsPathsAndTellsListeners() {
		ActivityController<MainActivity> controller = AppRunner.startMain(null);
		MainApp app = MainApp.getInstance();
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
			if (receiver instanceof WatchingExternalStorageBroadcast) {
				((WatchingExternalStorageBroadcast) receiver).addListener(() -> notified++);
			}
		}
		String mounted = app.cacheDir;
		// Mounted while already mounted: no new read and no listener call.
		assertNull(broadcast(app, Environment.MEDIA_MOUNTED, Intent.ACTION_MEDIA_MOUNTED));
		assertEquals(0, notified);
		assertNotNull(broadcast(app, Environment.MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_UNMOUNTED));
		assertEquals(1, notified);
		// Mounted again, the paths are those of the start, whatever unmounted storage gave.
		assertEquals(mounted, broadcast(app, Environment.MEDIA_MOUNTED, Intent.ACTION_MEDIA_MOUNTED));
		assertEquals(2, notified);
		controller.pause().stop().destroy();
		// Once the activity is destroyed the receiver is gone, so unmounting changes nothing.
		assertNull(broadcast(app, Environment.MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_UNMOUNTED));
		assertEquals(2, notified);
	}
}
