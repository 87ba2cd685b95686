/*
 * Robolectric tests for CrashHandler and the app-wide watchers that MainActivity sets up. One test
 * feeds a crash to the installed default handler on a thread of its own, then checks the log file,
 * the toast and the finishing activity. The other shows that the handler and the storage receiver
 * stay while any MainActivity lives and go with the last one.
 */
package com.renrevik.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.renrevik.MainApp;
import com.renrevik.broadcast.WatchingExternalStorageBroadcast;
import com.renrevik.everyday.AppRunner;
import com.renrevik.everyday.MainActivity;
import com.renrevik.everyday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CrashHandlerTest {

	@Test
	public void crashInForegroundIsLoggedToastedAndEndsTheActivity() throws Exception {
		ActivityController<MainActivity> controller = AppRunner.startMain(null);
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashHandler);
		Throwable crash = new IllegalStateException("boom-9", new ArithmeticException("cause-9"));
		// The handler blocks after the toast, so it runs off the test thread; the lambda's
		// Thread.currentThread() is that new thread.
		Thread crashing = new Thread(() -> handler.uncaughtException(Thread.currentThread(), crash));
		crashing.start();
		// After the toast the handler sleeps 3 s and then ends the process: interrupting that
		// sleep is as far as a test can let it go.
		for (int i = 0; i < 500 && crashing.isAlive(); i++) {
			// Up to 500 rounds of interrupt, a 10 ms join and a main-looper run. Interrupting
			// again each round catches the sleep even if it starts after an earlier interrupt, and
			// idling lets the toast and the finish posted to the main thread run.
			crashing.interrupt();
			crashing.join(10);
			AppRunner.idle(0);
		}
		assertFalse(crashing.isAlive());
		MainApp app = MainApp.getInstance();
		File log = new File(app.logDir, new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
		String text = new String(Files.readAllBytes(log.toPath()));
		assertTrue(text.startsWith(app.getVersionName() + "\nERROR "));
		assertTrue(text.contains("CrashHandler IllegalStateException\njava.lang.IllegalStateException: boom-9"));
		assertTrue(text.contains("at com.renrevik.base.CrashHandlerTest") && text.contains("ArithmeticException: cause-9"));
		String message = app.getString(R.string.public_crash_dialog_content);
		assertTrue(AppRunner.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		// Destroying the last activity uninstalls the handler.
		assertNull(Thread.getDefaultUncaughtExceptionHandler());
	}

	/**
	 * True while a WatchingExternalStorageBroadcast is registered on the application.
	 */
	private static boolean watchingStorage() {
		for (ShadowApplication.Wrapper wrapper : shadowOf(MainApp.getInstance()).getRegisteredReceivers()) {
			if (wrapper.getBroadcastReceiver() instanceof WatchingExternalStorageBroadcast) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void closingASecondActivityKeepsHandlerAndWatchersForTheFirst() {
		ActivityController<MainActivity> first = AppRunner.startMain(null);
		// A second activity is created and destroyed while the first one still lives.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertTrue(watchingStorage());
		first.pause().stop().destroy();
		assertNull(Thread.getDefaultUncaughtExceptionHandler());
		assertFalse(watchingStorage());
	}
}
