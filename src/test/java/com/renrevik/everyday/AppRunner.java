package com.renrevik.everyday;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.renrevik.MainApp;
import com.renrevik.prefs.AppCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the app as Android would, for tests whose class carries
 * {@code @LazyApplication(LazyApplication.LazyLoad.ON)}: external storage is mounted first, so
 * MainApp keeps its files in Robolectric's folders, and the singletons that a previous test left
 * in the shared sandbox are cleared.
 */
public final class AppRunner {

	public static MainApp startApp() {
		// An activity that an earlier test left running still has CrashHandler installed.
		com.renrevik.base.CrashHandler.uninstall();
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
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Runs the main looper for the given time of the app's clock. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper while waiting, for up to 10 s of real time, until the condition holds. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return false;
	}

	public static void resetStatic(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
