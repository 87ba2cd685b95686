/*
 * Follows online parameters from request to use: ServerParamsUtil posts the device's details to
 * PATH on the local TestServer and stores each returned entry, and WebConfigParser and
 * SplashConfigParser read entries back by funcName. A fetch starts 3 s after MainActivity starts,
 * or on fetchOnlineParamsIfStale once the stored request time is at least four hours old and no
 * earlier fetch task is still running. The stored request time ties the calls together: any answer
 * writes it, even one without a usable list, but it stays unset when the server has no answer for
 * the path.
 */
package com.renrevik.serverparams;

import static org.junit.Assert.*;

import com.renrevik.MainApp;
import com.renrevik.everyday.AppRunner;
import com.renrevik.everyday.TestServer;
import com.renrevik.prefs.AppCache;
import com.renrevik.serverparams.SplashConfigParser.SplashConfig;
import com.renrevik.util.DateUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServerParamsUtilTest {
	private static final String PATH = "/params/onlineParam";

	/**
	 * The list goes in as a string value, so the entries are JSON text inside JSON and get parsed
	 * a second time.
	 */
	private static String answer(String list) throws Exception {
		return new JSONObject().put("params", list).toString();
	}

	/**
	 * Values are pasted in without escaping, so callers pass text with no quotes or backslashes.
	 */
	private static String entry(String funcName, int result, String status, String extras) {
		return "{\"result\":" + result + ",\"funcName\":\"" + funcName + "\",\"status\":\"" + status
				+ "\",\"extras\":[" + extras + "]}";
	}

	private static String extra(String key, String value) {
		return "{\"key\":\"" + key + "\",\"value\":\"" + value + "\"}";
	}

	@Test
	public void startFetchesAndStoresParams() throws Exception {
		try (TestServer server = new TestServer()) {
			server.answer(PATH, answer("[" + entry("setup", 0, "on", extra("loadurl", "http://127.0.0.1:8765/m/a"))
					+ "," + entry("splashads", 0, "on", extra("splashon", "on") + "," + extra("splashtime", "4")
					+ "," + extra("splashinterval", "20") + "," + extra("splashskip", "off")) + "]"));
			AppRunner.startMain(null);
			// At 2900 ms nothing has been sent; 100 ms more, 3000 ms in all, starts the fetch.
			AppRunner.idle(2900);
			assertEquals(0, server.requests.size());
			long start = System.currentTimeMillis();
			AppRunner.idle(100);
			assertTrue(AppRunner.waitFor(() -> AppCache.getInstance().getRequestServerParamsTime() != 0));
			assertTrue(AppCache.getInstance().getRequestServerParamsTime() >= start);
			// Whole hours of the raw offset by integer division: +05:30 gives 5, and summer time
			// is left out.
			int zone = TimeZone.getDefault().getRawOffset() / 3600000;
			assertTrue(server.requests.contains("POST " + PATH + " version=2.0.0&firstchannel=qcn1001&channel=qcn1001&deviceid="
					+ MainApp.getInstance().deviceId + "&package=com.renrevik.everyday&lang=zh-CN&devicetype=phone"
					+ "&beta=false&sdkversion=35&zone=" + zone));
			assertEquals("http://127.0.0.1:8765/m/a", WebConfigParser.parseWebConfig("setup").url);
			SplashConfig splash = SplashConfigParser.parseSplashConfig("splashads");
			assertTrue(splash.splashOn);
			assertFalse(splash.splashSkip);
			// splashtime 4 and splashinterval 20 come back as numbers; splashskip off reads as
			// false.
			assertEquals(4, splash.splashTime);
			assertEquals(20, splash.splashInterval);
		}
	}

	private static String date(long offsetMillis) {
		// The pattern that effectiveDate and expireTime use; a day either side keeps the rounding
		// to minutes from mattering.
		return DateUtils.formatDate(new Date(System.currentTimeMillis() + offsetMillis), "yyyy-MM-dd HH:mm");
	}

	private static void fetch(TestServer server, String body) throws Exception {
		if (body != null) {
			server.answer(PATH, body);
		}
		ServerParamsUtil.fetchOnlineParamsIfStale();
		// fetchTask is private and stays set until a fetch has ended; the wait looks for it to be
		// null again.
		Field task = ServerParamsUtil.class.getDeclaredField("fetchTask");
		task.setAccessible(true);
		assertTrue(AppRunner.waitFor(() -> { try { return task.get(null) == null; } catch (Exception e) { throw new AssertionError(e); } }));
	}

	@Test
	public void storedEntriesFollowDatesAndParsersTakeOnlyResultZeroOn() throws Exception {
		AppRunner.startApp();
		long day = 24 * 3600 * 1000L;
		try (TestServer server = new TestServer()) {
			fetch(server, answer("[" + entry("expired", 0, "on", extra("expireTime", date(-day)))
					+ "," + entry("later", 0, "on", extra("effectiveDate", date(day)) + "," + extra("loadurl", "u1"))
					+ "," + entry("now", 0, "on", extra("effectiveDate", date(-day)) + "," + extra("expireTime", date(day)))
					+ "," + entry("badExpire", 0, "on", extra("expireTime", "soon"))
					+ "," + entry("badEffective", 0, "on", extra("effectiveDate", "2020/01/01") + "," + extra("loadurl", "u2"))
					+ "," + entry("off", 0, "off", extra("loadurl", "u3"))
					+ "," + entry("failed", 1, "on", extra("splashon", "on"))
					+ "," + entry("badSplash", 0, "on", extra("splashon", "on") + "," + extra("splashtime", "five")) + "]"));
		}
		// An expireTime a day ago removes the entry; an effectiveDate a day ahead hides it until
		// then.
		assertNull(ServerParamsUtil.getValidResponse("expired"));
		assertNull(ServerParamsUtil.getValidResponse("later"));
		assertNotNull(ServerParamsUtil.getValidResponse("now"));
		// An expireTime that can't be parsed drops the entry, while an unreadable effectiveDate is
		// ignored and the entry kept.
		assertNull(ServerParamsUtil.getValidResponse("badExpire"));
		assertEquals("u2", WebConfigParser.parseWebConfig("badEffective").url);
		// Parsers return null for status off, for a result other than 0, and for a splashtime that
		// isn't a number.
		assertNull(WebConfigParser.parseWebConfig("off"));
		assertNull(SplashConfigParser.parseSplashConfig("failed"));
		assertNull(SplashConfigParser.parseSplashConfig("badSplash"));
	}

	@Test
	public void fetchWaitsFourHoursAndForTheRunningTaskBadAnswersStoreOnlyTheTime() throws Exception {
		AppRunner.startApp();
		AppCache cache = AppCache.getInstance();
		long hour = 3600 * 1000L;
		try (TestServer server = new TestServer()) {
			server.answer(PATH, answer("[" + entry("setup", 0, "on", extra("loadurl", "u1")) + "]"));
			ServerParamsUtil.fetchOnlineParamsIfStale();
			// The first fetch is started directly, and the loop waits up to ten seconds for it to
			// store its time.
			for (int i = 0; i < 200 && cache.getRequestServerParamsTime() == 0; i++) {
				Thread.sleep(50);
			}
			cache.setRequestServerParamsTime(System.currentTimeMillis() - 5 * hour);
			// the first task has not reached onPostExecute: no second one
			fetch(server, null);
			assertEquals(1, server.requests.size());
			// Three hours is not stale, so nothing is sent.
			cache.setRequestServerParamsTime(System.currentTimeMillis() - 3 * hour);
			fetch(server, null);
			assertEquals(1, server.requests.size());
			// Four hours back, plus the milliseconds until the check, is stale, so a second
			// request goes out.
			cache.setRequestServerParamsTime(System.currentTimeMillis() - 4 * hour);
			long before = System.currentTimeMillis();
			// An answer without params still stores the request time and leaves the stored entries
			// alone.
			fetch(server, "{\"other\":\"[]\"}");
			assertEquals(2, server.requests.size());
			assertTrue(cache.getRequestServerParamsTime() >= before);
			cache.setRequestServerParamsTime(0);
			// A params value that isn't a list is treated the same way, and setup keeps u1 from
			// the first answer.
			fetch(server, answer("{not a list"));
			assertEquals(3, server.requests.size());
			assertTrue(cache.getRequestServerParamsTime() >= before);
			assertEquals("u1", WebConfigParser.parseWebConfig("setup").url);
		}
		cache.setRequestServerParamsTime(0);
		// The request is sent to a server with no answer for PATH, and the time stays 0, so the
		// next call tries again.
		try (TestServer server = new TestServer()) {
			fetch(server, null);
			assertEquals(1, server.requests.size());
		}
		assertEquals(0, cache.getRequestServerParamsTime());
	}
}
