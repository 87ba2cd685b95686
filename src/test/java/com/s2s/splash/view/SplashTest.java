package com.s2s.splash.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renrevik.everyday.AppRunner;
import com.renrevik.everyday.MainActivity;
import com.renrevik.everyday.R;
import com.renrevik.everyday.TestServer;
import com.renrevik.prefs.AppCache;
import com.s2s.splash.util.HttpExecutor;
import com.s2s.splash.widget.DetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The splash layer that MainActivity puts over the page, from the start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SplashTest {
	private static final String AD = "{\"adfrom\":\"a%1$s\",\"adtype\":1,\"background\":\"%2$s\",\"click_url\":\"http://127.0.0.1:8765/m/ad%1$s\","
			+ "\"impr_tracking_url\":[\"http://127.0.0.1:8765/track/impr%1$s\"],\"click_tracking_url\":[\"http://127.0.0.1:8765/track/click%1$s\"]}";

	/** A PNG in the test's own folder, as a URI the image loader reads. */
	private static String image() throws Exception {
		File file = new File(AppRunner.startApp().getCacheDir(), "ad.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return "file://" + file.getAbsolutePath();
	}

	private static TestServer serverWithAds(String ads) throws Exception {
		return new TestServer().answer("/splash/show_track", "").answer("/splash/ad", ads);
	}

	private static SplashLayout splash(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (SplashLayout) content.getChildAt(content.getChildCount() - 1);
	}

	private static boolean asked(TestServer server, String request) {
		return server.requests.stream().anyMatch(r -> r.startsWith(request));
	}

	private static boolean showsBackground(SplashLayout splash) {
		return splash.getAdImage().getDrawable() != null
				&& shadowOf(splash.getAdImage().getDrawable()).getCreatedFromResId() == R.drawable.splash_bg_img;
	}

	@Test
	public void serverAdShowsTracksAndHides() throws Exception {
		String image = image();
		try (TestServer server = serverWithAds("{\"ads\":[" + String.format(AD, 1, image) + "," + String.format(AD, 2, image) + "],\"err\":\"\"}")) {
			AppRunner.storeParams(server, "splashads", "splashon", "on", "splashtime", "5", "splashinterval", "30");
			SplashLayout splash = splash(AppRunner.startMain(null).get());
			AppRunner.waitFor(() -> asked(server, "GET /track/impr1") && splash.getAdImage().getDrawable() != null);
			assertTrue(asked(server, "GET /splash/ad?") && asked(server, "GET /splash/show_track?ad_type=1&ad_from=a1&channel=qcn1001"));
			assertTrue(asked(server, "GET /track/impr1") && !asked(server, "GET /track/impr2"));
			assertNotNull(splash.getAdImage().getDrawable());
			assertEquals(System.currentTimeMillis(), AppCache.getInstance().getSplashTime(), 1000);
			AppRunner.idle(4900);
			assertEquals(View.VISIBLE, splash.getVisibility());
			AppRunner.idle(200);
			assertEquals(View.GONE, splash.getVisibility());
			AppRunner.waitFor(() -> asked(server, "POST /update")); // the app's own check at 3 s
		}
	}

	@Test
	public void skipShowsWhenPageReadyAndTapOpensAd() throws Exception {
		try (TestServer server = serverWithAds("{\"ads\":[" + String.format(AD, 1, image()) + "]}")) {
			AppRunner.storeParams(server, "splashads", "splashon", "on", "splashtime", "5", "splashskip", "on");
			MainActivity activity = AppRunner.startMain(null).get();
			SplashLayout splash = splash(activity);
			AppRunner.waitFor(() -> asked(server, "GET /track/impr1"));
			WebView page = activity.findViewById(R.id.main_webview);
			assertEquals(View.GONE, splash.getSkipButton().getVisibility());
			shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
			AppRunner.idle(1600);
			assertEquals(View.VISIBLE, splash.getSkipButton().getVisibility());

			splash.getAdImage().performClick();
			AppRunner.waitFor(() -> asked(server, "GET /track/click1"));
			Intent detail = shadowOf(activity).getNextStartedActivity();
			assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
			DetailActivity detailActivity = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
			WebView adPage = (WebView) ((ViewGroup) detailActivity.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("http://127.0.0.1:8765/m/ad1", shadowOf(adPage).getLastLoadedUrl());
			shadowOf(adPage).getDownloadListener().onDownloadStart("http://127.0.0.1:8765/files/game.apk", "", "", "", 1);
			assertEquals("http://127.0.0.1:8765/files/game.apk", shadowOf(detailActivity).getNextStartedActivity().getDataString());

			splash.getSkipButton().performClick();
			AppRunner.idle(0);
			assertEquals(View.GONE, splash.getVisibility());
		}
	}

	@Test
	public void bundledBackgroundWithoutParameters() throws Exception {
		try (TestServer server = new TestServer()) { // takes the app's fetch at 3 s
			SplashLayout splash = splash(AppRunner.startMain(null).get());
			assertTrue(showsBackground(splash));
			AppRunner.idle(2900);
			assertEquals(View.VISIBLE, splash.getVisibility());
			AppRunner.idle(200);
			assertEquals(View.GONE, splash.getVisibility());
			AppRunner.waitFor(() -> server.requests.size() >= 2); // the params fetch and update check
		}
	}

	private static SplashLayout startAfter(int minutes, Intent intent) {
		AppCache.getInstance().setSplashTime(System.currentTimeMillis() - minutes * 60 * 1000);
		return splash(AppRunner.startMain(intent).get());
	}

	@Test
	public void noServerSplashWithinIntervalOrOnSplashOffLink() throws Exception {
		String image = image();
		try (TestServer server = serverWithAds("{\"ads\":[]}")) {
			AppRunner.storeParams(server, "splashads", "splashon", "on", "splashinterval", "30", "splashdownload", image);
			SplashLayout within = startAfter(29, null);
			AppRunner.waitFor(() -> within.getAdImage().getDrawable() != null);
			assertTrue(within.getAdImage().getDrawable() != null && !showsBackground(within));
			assertTrue(showsBackground(startAfter(31, new Intent(Intent.ACTION_VIEW, Uri.parse("qddeveryday://open?splash=off&from=x")))));
			assertFalse(asked(server, "GET /splash/ad"));
			assertNull(startAfter(31, null).getAdImage().getDrawable());
			AppRunner.waitFor(() -> asked(server, "GET /splash/ad"));
			assertTrue(asked(server, "GET /splash/ad"));
		}
	}

	@Test
	public void badAdJsonEndsSplashAndEmptyListShowsNothing() throws Exception {
		try (TestServer server = serverWithAds("{\"ads\":[{\"adfrom\":")) {
			AppRunner.storeParams(server, "splashads", "splashon", "on", "splashtime", "5");
			SplashLayout broken = splash(AppRunner.startMain(null).get());
			AppRunner.waitFor(() -> broken.getVisibility() == View.GONE);
			assertEquals(View.GONE, broken.getVisibility());

			server.answer("/splash/ad", "{\"ads\":[],\"err\":\"\"}");
			server.requests.clear();
			SplashLayout empty = splash(AppRunner.startMain(null).get());
			AppRunner.waitFor(() -> asked(server, "GET /splash/ad"));
			Thread.sleep(300);
			AppRunner.idle(0);
			assertFalse(asked(server, "GET /splash/show_track"));
			assertNull(empty.getAdImage().getDrawable());
			assertEquals(0, AppCache.getInstance().getSplashTime());
		}
	}

	@Test
	public void activityFormShowsAdThenOpensTarget() throws Exception {
		try (TestServer server = serverWithAds("{\"ads\":[" + String.format(AD, 1, image()) + "]}")) {
			Intent intent = new Intent().putExtra(SplashActivityTypeImpl.EXTRA_TARGET, MainActivity.class);
			SplashActivityTypeImpl splash = Robolectric.buildActivity(SplashActivityTypeImpl.class, intent).setup().get();
			SplashLayout layout = splash(splash);
			AppRunner.waitFor(() -> asked(server, "GET /track/impr1") && layout.getAdImage().getDrawable() != null);
			assertTrue(asked(server, "GET /splash/show_track?ad_type=1&ad_from=a1"));
			layout.getAdImage().performClick();
			assertEquals(DetailActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
			AppRunner.idle(2900);
			assertFalse(splash.isFinishing());
			AppRunner.idle(200);
			assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
			assertTrue(splash.isFinishing());

			SplashActivityTypeImpl skipped = Robolectric.buildActivity(SplashActivityTypeImpl.class, intent).setup().get();
			splash(skipped).getSkipButton().performClick();
			AppRunner.idle(0);
			assertTrue(skipped.isFinishing());
		}
	}

	@Test
	public void bodyCutOffIsAFailure() throws Exception {
		AppRunner.startApp();
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket client = socket.accept()) {
					client.getInputStream().read(new byte[4096]);
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n20\r\n{\"err\":\"\"}\n{".getBytes(StandardCharsets.UTF_8));
				} catch (Exception ignored) {
				}
			}).start();
			String[] got = {null};
			HttpExecutor.fetch("http://127.0.0.1:" + socket.getLocalPort() + "/splash/show_track", new HttpExecutor.TypedCallback<String>() {
				@Override
				public void onResult(String result) {
					got[0] = "result " + result;
				}

				@Override
				public void onFailure() {
					got[0] = "failure";
				}
			});
			AppRunner.waitFor(() -> got[0] != null);
			assertEquals("failure", got[0]);
		}
	}
}
