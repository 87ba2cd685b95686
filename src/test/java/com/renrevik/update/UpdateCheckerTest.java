/*
 * Runs UpdateChecker against the local TestServer: /update names a folder, version.xml there
 * describes a package, and the package file is fetched into the cache folder before an install
 * intent goes out. checkUpdate returns 1 when an update is offered and then stores the folder URL;
 * the dialog's positive button downloads and installs, or installs a file already downloaded.
 * MainActivity starts the check 3 s after it starts, and an update time from the same day makes
 * the check skip /update and use the stored URL.
 */
package com.renrevik.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrevik.MainApp;
import com.renrevik.everyday.AppRunner;
import com.renrevik.everyday.R;
import com.renrevik.everyday.TestServer;
import com.renrevik.prefs.AppCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UpdateCheckerTest {
	/**
	 * Folder URL that /update returns; version.xml and a.apk are fetched below it.
	 */
	private static final String BASE = "http://127.0.0.1:8765/f/";

	/**
	 * packname names the package file under the folder, bytes is its announced length, and each
	 * info becomes one line of the dialog.
	 */
	private static String xml(String version, String bytes) {
		return "<qdd><version>" + version + "</version><packname>a.apk</packname><bytes>" + bytes
				+ "</bytes><infos><info>one</info><info>two</info></infos></qdd>";
	}

	private static TestServer server() throws Exception {
		// Answers with code ok; the 10-byte body of a.apk matches a bytes value of 10.
		return new TestServer().answer("/update", "{\"code\":\"ok\",\"result\":\"" + BASE + "\"}")
				.answer("/f/a.apk", "0123456789");
	}

	private Activity activity;

	/** The dialog that the check started 3 s after MainActivity's start shows. */
	private Dialog startAndAwaitDialog() throws Exception {
		activity = AppRunner.startMain(null).get();
		// The check starts after 3000 ms of looper time, but its network work runs off the main
		// thread, hence the wait.
		AppRunner.idle(3000);
		assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null));
		return ShadowDialog.getLatestDialog();
	}

	private static String message(Dialog dialog) {
		return ((TextView) ((ViewGroup) dialog.findViewById(R.id.dialog_content_layout)).getChildAt(0)).getText().toString();
	}

	private Intent awaitStarted() throws Exception {
		Intent[] started = new Intent[1];
		assertTrue(AppRunner.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
		return started[0];
	}

	private static File apk() {
		// Where a downloaded package is kept in the cache folder; the tests write, read and
		// compare this path.
		return new File(MainApp.getInstance().cacheDir, String.format("qdd_%s.apk", "2052"));
	}

	@Test
	public void startShowsUpdateDownloadsAndInstalls() throws Exception {
		try (TestServer server = server().answer("/f/version.xml", xml("2.1.0", "10"))) {
			Dialog dialog = startAndAwaitDialog();
			assertEquals("one\ntwo", message(dialog));
			assertEquals(BASE, AppCache.getInstance().getUpdateUrl());
			dialog.findViewById(R.id.dialog_button_positive).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertEquals(activity.getString(R.string.home_auto_update_title),
					((TextView) progress.findViewById(R.id.dialog_title)).getText().toString());
			// The install intent points at the downloaded file and carries the package MIME type.
			Intent install = awaitStarted();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(apk().getPath(), install.getData().getPath());
			assertEquals("0123456789", new String(Files.readAllBytes(apk().toPath())));
			assertFalse(progress.isShowing());
			// The package is the last request, after /update and version.xml.
			assertTrue(server.requests.get(server.requests.size() - 1).startsWith("GET /f/a.apk"));
		}
	}

	@Test
	public void sameDayReusesStoredUrlAndOffersInstallOfDownloadedFile() throws Exception {
		AppRunner.startApp();
		// Update time today and a stored URL under /g/ make the check use that URL without asking
		// /update.
		AppCache.getInstance().setUpdateTime(new Date().getTime());
		AppCache.getInstance().setUpdateUrl("http://127.0.0.1:8765/g/");
		apk().getParentFile().mkdirs();
		// A file of the announced 10 bytes already in place is offered for install instead of
		// being downloaded again.
		Files.write(apk().toPath(), "0123456789".getBytes());
		try (TestServer server = new TestServer().answer("/g/version.xml", xml("2.2.0", "10")).answer("/g/a.apk", "abcdefghij")) {
			Dialog dialog = startAndAwaitDialog();
			assertEquals(activity.getString(R.string.home_auto_update_downloaded, "2.2.0"), message(dialog));
			dialog.findViewById(R.id.dialog_button_positive).performClick();
			assertEquals(apk().getPath(), awaitStarted().getData().getPath());
			String requests = server.requests.toString();
			assertTrue(requests, requests.contains("GET /g/version.xml") && !requests.contains("/update")
					&& !requests.contains("GET /g/a.apk"));
		}
	}

	@Test
	public void onlyANewerVersionOfTheAnnouncedSizeIsOffered() throws Exception {
		activity = AppRunner.startMain(null).get();
		// Equal 2.0.0 and older 1.9.9 are refused, and 2.1.0 is refused with bytes 11 or ten; 10.0
		// passes because version parts compare as numbers, where text order would put it before
		// 2.0.0.
		String[][] cases = {{"2.0.0", "10"}, {"1.9.9", "10"}, {"2.1.0", "11"}, {"2.1.0", "ten"}, {"10.0", "10"}};
		try (TestServer server = server()) {
			for (String[] c : cases) {
				server.answer("/f/version.xml", xml(c[0], c[1]));
				// Clearing the update time forces a fresh /update lookup on every round.
				AppCache.getInstance().setUpdateTime(0);
				int result = new UpdateChecker(activity).checkUpdate();
				assertEquals(c[0] + " " + c[1], c[0].equals("10.0") ? 1 : 0, result);
				// The folder URL is stored only when an update is offered.
				assertEquals(result == 1 ? BASE : null, AppCache.getInstance().getUpdateUrl());
			}
			// A code other than ok from /update means no update.
			server.answer("/update", "{\"code\":\"fail\",\"result\":\"" + BASE + "\"}");
			AppCache.getInstance().setUpdateTime(0);
			assertEquals(0, new UpdateChecker(activity).checkUpdate());
		}
	}

	@Test
	public void downloadOfAnotherLengthShowsNetworkError() throws Exception {
		activity = AppRunner.startMain(null).get();
		try (TestServer server = server().answer("/f/version.xml", xml("2.1.0", "10"))) {
			UpdateChecker checker = new UpdateChecker(activity);
			assertEquals(1, checker.checkUpdate());
			// The served file now has 11 bytes against the announced 10.
			server.answer("/f/a.apk", "0123456789a");
			checker.startDownload();
			String error = activity.getString(R.string.home_auto_update_netError);
			assertTrue(AppRunner.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast())));
			// The progress dialog is gone and no install intent was started.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}
}
