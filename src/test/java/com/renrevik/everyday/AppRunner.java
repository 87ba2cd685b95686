/*
 * Test helpers around the shared Robolectric sandbox. startApp clears static state and mounts
 * storage before the application is fetched, and startMain adds a MainActivity brought up through
 * create, start and resume. The other helpers drive the main looper, seed online parameters
 * through the stub server and send touch events. Static fields are cleared by reflection through
 * resetStatic.
 */
package com.renrevik.everyday;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renrevik.MainApp;
import com.renrevik.prefs.AppCache;
import com.renrevik.serverparams.ServerParamsUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.time.Duration;

/**
 * Starts the app as Android would, for tests whose class carries
 * {@code @LazyApplication(LazyApplication.LazyLoad.ON)}: external storage is mounted first, so
 * MainApp keeps its files in Robolectric's folders, and the singletons that a previous test left
 * in the shared sandbox are cleared.
 */
public final class AppRunner {

	public static MainApp startApp() {
		// An activity that an earlier test left running still has CrashHandler installed, and
		// still counts as live in BaseActivity.
		com.renrevik.base.CrashHandler.uninstall();
		// Set back to 0 so earlier tests' activities are no longer counted.
		resetStatic(com.renrevik.base.BaseActivity.class, "liveCount");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		resetStatic(AppCache.class, "instance");
		resetStatic(com.renrevik.serverparams.ServerParamsUtil.class, "fetchTask");
		return (MainApp) RuntimeEnvironment.getApplication();
	}

	public static ActivityController<MainActivity> startMain(Intent intent) {
		startApp();
		if (intent == null) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		}
		// setup runs create, start and resume, and makes the activity visible.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Runs the main looper for the given time of its own clock. */
	public static void idle(long millis) {
		// idleFor moves the looper's own clock forward and runs whatever comes due; no real time
		// passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper while waiting, for up to 10 s of real time, until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms give the 10 s. The condition is checked before each sleep, so one
		// that is already true returns at once without idling.
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return false;
	}

	/**
	 * Stores one online parameter set (funcName, status "on", the key/value extras) through
	 * ServerParamsUtil's own fetch, answered by the test's server, before the activity starts. The app
	 * fetches once per 4 hours: to store again, first set AppCache's request time back to 0.
	 */
	public static void storeParams(TestServer server, String funcName, String... keyValues) throws Exception {
		startApp();
		JSONArray extras = new JSONArray();
		// keyValues are read as key, value pairs; with an odd count the last key reads past the
		// end and throws.
		for (int i = 0; i < keyValues.length; i += 2) {
			extras.put(new JSONObject().put("key", keyValues[i]).put("value", keyValues[i + 1]));
		}
		JSONObject params = new JSONObject().put("result", 0).put("funcName", funcName).put("status", "on")
				.put("extras", extras);
		// The answer is a JSON object whose params field holds a JSON array sent as a string.
		server.answer("/params/onlineParam",
				new JSONObject().put("params", new JSONArray().put(params).toString()).toString());
		ServerParamsUtil.fetchOnlineParamsIfStale();
		// Returns once the request time is set, or after waitFor's 10 s.
		waitFor(() -> AppCache.getInstance().getRequestServerParamsTime() != 0);
	}

	/** A finger from (x0, y0) to (x1, y1): down, two moves and up, dispatched to the view. */
	public static void swipe(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		float[][] points = { { MotionEvent.ACTION_DOWN, x0, y0 }, { MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2 },
				{ MotionEvent.ACTION_MOVE, x1, y1 }, { MotionEvent.ACTION_UP, x1, y1 } };
		for (float[] p : points) {
			// All four events share time t; the action is the float from the table, cast back to
			// int.
			MotionEvent event = MotionEvent.obtain(t, t, (int) p[0], p[1], p[2], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	public static void resetStatic(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			// int fields go back to 0 and every other field to null.
			field.set(null, field.getType() == int.class ? (Object) 0 : null);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test instead of being ignored.
			throw new AssertionError(e);
		}
	}
}
