/*
 * Opens PayActivity on an order passed in the PayConfig.KEY_DESCRIBE extra and works its PayView:
 * the title and formatted sum, the Alipay button with a set SDK result, and the WeChat button
 * against the local TestServer, with back presses at each stage. A malformed order finishes the
 * screen before any button is used.
 */
package com.renrevik.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.renrevik.everyday.AppRunner;
import com.renrevik.everyday.R;
import com.renrevik.everyday.TestServer;
import com.renrevik.everyday.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PayActivityTest {
	/**
	 * Sum 12.5 is shown as ¥12.50 and sent to WeChat as total_fee 1250.
	 */
	private static final String ORDER = "{pay_title:'Notebook',pay_body:'A5 notebook',pay_sum:'12.5',pay_trade_no:'N12',"
			+ "pay_notify_url_wx:'http://127.0.0.1:8765/wx/n',pay_notify_url_ali:'http://127.0.0.1:8765/ali/n'}";

	private static ActivityController<PayActivity> open(String order) {
		AppRunner.startApp();
		AppRunner.resetStatic(PayImmediateActivity.class, "current");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
		// setup() runs create, start and resume, so the view is ready when open returns.
		return Robolectric.buildActivity(PayActivity.class, intent.putExtra(PayConfig.KEY_DESCRIBE, order)).setup();
	}

	/** PayView's title, sum, Alipay and WeChat buttons. */
	private static View part(Activity activity, int index) {
		// Children are taken by position under the content root's first view, so reordering
		// PayView's children changes what each index means.
		return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
	}

	@Test
	public void showsTheOrderAndPaysItWithAlipay() throws Exception {
		PayActivity activity = open(ORDER).get();
		assertEquals("Notebook", ((TextView) part(activity, 0)).getText().toString());
		assertEquals("¥12.50", ((TextView) part(activity, 1)).getText().toString());
		// Sets the status PayTask returns next; 9000 leads to RESULT_OK and the success toast
		// below.
		PayTask.setNextResultStatus("9000");
		part(activity, 2).performClick();
		// A back press while the payment runs leaves the screen open.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
			AppRunner.idle(10);
		}
		AppRunner.idle(10);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backLeavesCancelledOnlyWhileNoPaymentIsStarting() throws Exception {
		ActivityController<PayActivity> controller = open(ORDER);
		PayActivity activity = controller.get();
		try (TestServer server = new TestServer()) {
			server.answer("/wx/token", "{\"access_token\": \"T\", \"expires_in\": 7200}")
					.answer("/wx/unifiedorder", "<xml><prepay_id>P12</prepay_id></xml>");
			part(activity, 3).performClick();
			// Both buttons stay off while the WeChat payment starts, so a second tap can't begin
			// another.
			assertFalse(part(activity, 2).isEnabled() || part(activity, 3).isEnabled());
			activity.onBackPressed();
			assertFalse(activity.isFinishing());
			Intent wechat = null;
			// Polls for the intent that opens WeChat, for up to about ten seconds of real time.
			for (int i = 0; i < 1000 && wechat == null; i++) {
				Thread.sleep(10);
				AppRunner.idle(10);
				wechat = shadowOf(activity).getNextStartedActivity();
			}
			assertTrue(server.requests.stream().anyMatch(r -> r.contains("<total_fee>1250</total_fee>")));
			// WeChat's answer (unpaid) comes over the pay screen, which comes back afterwards
			controller.pause();
			Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup();
			controller.resume();
		}
		assertEquals(activity.getString(R.string.home_sdk_pay_fail), ShadowToast.getTextOfLatestToast());
		// After the unpaid answer both buttons work again, and back now ends the screen cancelled,
		// with the launch intent as its result.
		assertTrue(part(activity, 2).isEnabled() && part(activity, 3).isEnabled());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertSame(activity.getIntent(), shadowOf(activity).getResultIntent());
	}

	@Test
	public void orderWithoutItsFieldsIsCancelledWithTheFormatError() {
		// twelve can't be read as a sum, and body, trade number and notify URLs are missing.
		PayActivity activity = open("{pay_title:'Notebook',pay_sum:'twelve'}").get();
		AppRunner.idle(10);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals(activity.getString(R.string.home_pay_format_error), ShadowToast.getTextOfLatestToast());
	}
}
