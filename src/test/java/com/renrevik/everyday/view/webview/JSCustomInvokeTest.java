/*
 * Drives the page's splash interface the way page script does: each call runs on a separate thread
 * named JavaBridge, and the test then reads what reached the WebView, the refresh frame, the
 * toasts or the local TestServer. Payments go through pay(), which builds each activity the app
 * starts in turn, PaymentTransferActivity, then PayImmediateActivity and, for WeChat,
 * WXPayEntryActivity, and then feeds the payment result back so the page gets its javascript:
 * callback. Each test begins from a fresh MainActivity built in start(), whose first URL is kept
 * as the page that cookies and reloads refer to.
 */
package com.renrevik.everyday.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.renrevik.MainApp;
import com.renrevik.everyday.AppRunner;
import com.renrevik.everyday.MainActivity;
import com.renrevik.everyday.R;
import com.renrevik.everyday.TestServer;
import com.renrevik.everyday.wxapi.WXPayEntryActivity;
import com.renrevik.pay.PayImmediateActivity;
import com.renrevik.pay.PaymentTransferActivity;
import com.renrevik.pay.wxpay.Md5Util;
import com.renrevik.prefs.AppCache;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The page's `splash` object on the WebView that WebPageView builds in MainActivity, called from
 * another thread as the page's JavaBridge does. Payments run through the activities the app
 * starts, each created as the system would create it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class JSCustomInvokeTest {
	/**
	 * The javascript: URL the page receives when a payment fails; most payment tests compare the
	 * last loaded URL against it.
	 */
	private static final String FAIL = "javascript:wpsThirdPayResult('payFail')";
	/**
	 * Token answer for /wx/token; its access_token TOK7 reappears as the query parameter of the
	 * unifiedorder request.
	 */
	private static final String TOKEN = "{\"access_token\": \"TOK7\", \"expires_in\": 7200}";
	/**
	 * A unifiedorder answer with both codes SUCCESS and a prepay id, which lets the WeChat step go
	 * on to the SDK.
	 */
	private static final String PREPAY = "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code>"
			+ "<prepay_id>PRE7</prepay_id></xml>";
	private MainActivity main;
	private WebView web;
	private JSCustomInvoke js;
	/**
	 * The URL the WebView first loaded, kept so pay() can reload it and set its cookie.
	 */
	private String page;

	@Before
	public void start() {
		AppRunner.resetStatic(PayImmediateActivity.class, "current");
		main = AppRunner.startMain(null).get();
		web = main.findViewById(R.id.main_webview);
		// The object registered on the WebView under the name splash; the cast fails if another
		// type was registered there.
		js = (JSCustomInvoke) shadowOf(web).getJavascriptInterface("splash");
		page = web.getUrl();
	}

	/**
	 * Joining before returning means later assertions see the call's own work done; only work it
	 * posts to the main looper still needs idling.
	 */
	private static void bridge(Runnable call) throws InterruptedException {
		Thread thread = new Thread(call, "JavaBridge");
		thread.start();
		thread.join();
	}

	/**
	 * Order text in the JavaScript-literal form the page sends, with unquoted keys and single
	 * quotes. The trade number is T plus the sum, so 2.10 gives T2.10, and the body holds an
	 * ampersand that the WeChat XML must escape.
	 */
	private static String order(String sum, String way) {
		return "{pay_title:'Pen',pay_body:'Pen & ink',pay_sum:'" + sum + "',pay_trade_no:'T" + sum
				+ "',pay_notify_url_wx:'http://127.0.0.1:8765/wx/n',pay_notify_url_ali:'http://127.0.0.1:8765/ali/n',pay_way:'"
				+ way + "'}";
	}

	/** The page, with the given total_fee cookie, pays the order; returns what the page was sent. */
	private String pay(String order, String fee) throws Exception {
		web.loadUrl(page); // the shadow takes a javascript: load as the page's URL, a WebView doesn't
		// The payment call checks pay_sum against this total_fee cookie on the page's URL; 0.53
		// against 0.35 sends CheckError and starts nothing.
		CookieManager.getInstance().setCookie(page, "total_fee=" + fee);
		bridge(() -> js.JSStartPaymentActivity(order));
		AppRunner.idle(10);
		// No started activity means the order was refused before payment, so the result is already
		// in the WebView.
		Intent started = shadowOf(main).getNextStartedActivity();
		if (started != null) {
			PaymentTransferActivity transfer = Robolectric.buildActivity(PaymentTransferActivity.class, started).setup().get();
			// PaymentTransferActivity starts PayImmediateActivity for a result; that request
			// intent both builds the pay screen and is what receiveResult matches later.
			Intent request = shadowOf(transfer).getNextStartedActivityForResult().intent;
			PayImmediateActivity pay = Robolectric.buildActivity(PayImmediateActivity.class, request).setup().get();
			// Up to 1000 rounds of 10 ms real sleep plus 10 ms of looper time, about ten seconds
			// at most, while the payment's background work runs; the pay screen finishing ends the
			// wait.
			for (int i = 0; i < 1000 && !pay.isFinishing(); i++) {
				Thread.sleep(10);
				AppRunner.idle(10);
				Intent next = shadowOf(pay).getNextStartedActivity();
				// WeChat's answer arrives through WXPayEntryActivity; building it lets that answer
				// reach the pay screen, which then finishes.
				if (next != null && WXPayEntryActivity.class.getName().equals(next.getComponent().getClassName())) {
					Robolectric.buildActivity(WXPayEntryActivity.class, next).setup();
				}
			}
			// Hands the pay screen's result code and intent to the transfer screen as
			// onActivityResult would, and the transfer screen then reports to the page.
			shadowOf(transfer).receiveResult(request, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		}
		AppRunner.idle(10);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void deviceInfoComesFromTheDevice() throws Exception {
		String[] json = new String[1];
		bridge(() -> json[0] = js.jsGetDeviceInfo());
		JSONObject info = new JSONObject(json[0]);
		DisplayMetrics metrics = main.getResources().getDisplayMetrics();
		assertEquals("android", info.getString("platform"));
		assertEquals(main.getString(R.string.app_version), info.getString("app_version"));
		assertEquals(Build.MODEL, info.getString("model"));
		assertEquals(metrics.widthPixels, info.getInt("screen_width"));
		assertEquals(metrics.heightPixels, info.getInt("screen_height"));
		assertEquals("qcn1001", info.getString("channel"));
		assertEquals(main.getPackageName(), info.getString("package_name"));
		assertEquals(AppCache.getInstance().getWebviewUserAgent(), info.getString("user_agent"));
		assertEquals(MainApp.getInstance().deviceId, info.getString("uid"));
	}

	@Test
	public void refreshTurnsOffAtOnceAndOnAfterTheDelay() throws Exception {
		View refresh = main.findViewById(R.id.rotate_header_web_view_frame);
		// The page load finishes first; 1500 ms later refresh must be on, which the later steps
		// start from.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		AppRunner.idle(1500);
		assertTrue(refresh.isEnabled());
		bridge(() -> js.JSSetEnableRefresh(false, 0));
		// Checked with no idling: turning refresh off takes effect by the time the call returns.
		assertFalse(refresh.isEnabled());
		bridge(() -> js.JSSetEnableRefresh(true, 800));
		// The delay counts looper time: at 799 of 800 ms refresh stays off, and the last
		// millisecond turns it on.
		AppRunner.idle(799);
		assertFalse(refresh.isEnabled());
		AppRunner.idle(1);
		assertTrue(refresh.isEnabled());
	}

	@Test
	public void alipayOrderUnpaidTellsThePagePayFail() throws Exception {
		// Sum and cookie agree at 0.53, and no Alipay result is set, so the order ends unpaid.
		assertEquals(FAIL, pay(order("0.53", "alipay_android"), "0.53"));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wechatOrderPaidSendsSignedRequestsAndTellsThePagePaySuccess() throws Exception {
		try (TestServer server = new TestServer()) {
			server.answer("/wx/token", TOKEN).answer("/wx/unifiedorder", PREPAY);
			// Sets 0 as the next WeChat pay result, which the app reads as paid.
			WXAPIFactory.setNextPayResult(0);
			assertEquals("javascript:wpsThirdPayResult('paySuccess')", pay(order("2.10", "wxpay_android"), "2.10"));
			assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
			assertTrue(server.requests.contains("GET /wx/token?grant_type=client_credential&appid=wx0000000000000000"
					+ "&secret=00000000000000000000000000000000 "));
			String xml = server.requests.stream().filter(r -> r.startsWith("POST /wx/unifiedorder?access_token=TOK7 "))
					.findFirst().get();
			// The sum is sent in hundredths: 2.10 × 100 gives total_fee 210.
			assertTrue(xml, xml.contains("<out_trade_no>T2.10</out_trade_no>") && xml.contains("<total_fee>210</total_fee>"));
			// the sign is the MD5 of the sorted fields as sent (unescaped) and the API key
			TreeMap<String, String> fields = new TreeMap<String, String>();
			// The backreference matches only leaf elements closed by their own name, so the
			// enclosing xml element, whose content holds tags, is skipped.
			Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(xml);
			while (m.find()) {
				// Values are compared as they were before escaping: Pen &amp; ink in the XML
				// becomes Pen & ink.
				fields.put(m.group(1), m.group(2).replace("&amp;", "&"));
			}
			String sign = fields.remove("sign");
			assertEquals("Pen & ink", fields.get("body"));
			StringBuilder signed = new StringBuilder();
			// The TreeMap yields keys in ascending order, so body=Pen & ink& sits where body sorts
			// among the keys, and key= comes last.
			fields.forEach((k, v) -> signed.append(k).append('=').append(v).append('&'));
			assertEquals(Md5Util.md5(signed + "key=00000000000000000000000000000000").toUpperCase(), sign);
		}
	}

	@Test
	public void wechatUnpaidOrServerFailureTellsThePagePayFail() throws Exception {
		try (TestServer server = new TestServer()) {
			// A return_code of FAIL from unifiedorder is shown as the network error, not as a
			// payment failure.
			server.answer("/wx/token", TOKEN).answer("/wx/unifiedorder", "<xml><return_code>FAIL</return_code></xml>");
			assertEquals(FAIL, pay(order("0.02", "wxpay_android"), "0.02"));
			assertEquals(main.getString(R.string.home_account_setting_network_error), ShadowToast.getTextOfLatestToast());
			// With a good prepay answer but no pay result set, the SDK step ends unpaid and the
			// SDK failure toast shows.
			server.answer("/wx/unifiedorder", PREPAY);
			assertEquals(FAIL, pay(order("0.01", "wxpay_android"), "0.01"));
			assertEquals(main.getString(R.string.home_sdk_pay_fail), ShadowToast.getTextOfLatestToast());
			server.answer("/wx/token", "{\"errcode\": 40013, \"errmsg\": \"invalid appid\"}");
			// Requests so far are set aside so the check below looks only at the third order.
			int sent = server.requests.size();
			assertEquals(FAIL, pay(order("0.03", "wxpay_android"), "0.03"));
			assertEquals(main.getString(R.string.home_account_setting_network_error), ShadowToast.getTextOfLatestToast());
			// A token error stops the order before unifiedorder is requested.
			assertFalse(server.requests.subList(sent, server.requests.size()).stream().anyMatch(r -> r.contains("unifiedorder")));
		}
	}

	@Test
	public void mismatchedFeeAndIncompleteOrderAreRefused() throws Exception {
		// A sum that differs from the cookie gets CheckError instead of payFail.
		assertEquals("javascript:wpsThirdPayResult('CheckError')", pay(order("0.53", "alipay_android"), "0.35"));
		// Title, body, trade number and notify URLs are missing and pay_sum is a number, which is
		// a format error: payFail plus its toast.
		assertEquals(FAIL, pay("{pay_sum:0.35,pay_way:'alipay_android'}", "0.35"));
		assertEquals(main.getString(R.string.home_pay_format_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deviceInfoGivesHalfHourZones() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		String[] json = new String[1];
		try {
			// Half-hour offsets on both sides of zero show that tzone carries minutes, as a sign
			// with HHMM, not whole hours.
			for (String[] c : new String[][] {{"Asia/Kolkata", "+0530"}, {"America/St_Johns", "-0330"}}) {
				TimeZone.setDefault(TimeZone.getTimeZone(c[0]));
				bridge(() -> json[0] = js.jsGetDeviceInfo());
				assertEquals(c[1], new JSONObject(json[0]).getString("tzone"));
			}
		} finally {
			// The default zone is JVM-wide, so it is restored even when an assertion fails.
			TimeZone.setDefault(zone);
		}
	}
}
