/*
 * Runs one payment. onCreate reads the order from a JSON string extra, publishes the activity in
 * the static current field and asks PaymentLauncher to start WeChat or Alipay. Outside callbacks
 * finish it through current, with RESULT_OK on success. A back press, or a timed check after
 * returning from the pay app, finishes it with RESULT_CANCELED. onDestroy clears current again.
 */
package com.renrevik.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrevik.base.TaskScheduler;
import com.renrevik.util.ToastUtil;
import com.renrevik.everyday.R;
import com.renrevik.pay.channel.PaymentLauncher;
import com.renrevik.pay.channel.PaymentLauncher.PayChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class PayImmediateActivity extends Activity {

	Runnable finishTask = new Runnable() {

		@Override
		public final void run() {
			finishWithCancel();
		}
	};
	
	private void finishWithCancel() {
		this.setResult(RESULT_CANCELED, getIntent());
		this.finish();
	}

	@Override
	public void onBackPressed() {
		finishWithCancel();
	}
	
	/**
	 * Shared handle that lets code outside this activity reach the running payment screen; it is
	 * null when no such screen is alive.
	 */
	public static PayImmediateActivity current = null;
	private PaymentLauncher paymentLauncher;
	private String title;
	private String body;
	private float sum;
	private String tradeNo;
	private String notifyUrlWx;
	private String notifyUrlAli;
	private String payWay;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayImmediateActivity.current = this;
		paymentLauncher = new PaymentLauncher(this);
		Intent intent = getIntent();
		JSONObject describeJson = null;
		try {
			describeJson = new JSONObject(intent.getStringExtra(PayConfig.KEY_DESCRIBE));
			title = describeJson.getString(PayConfig.KEY_TITLE);
			body = describeJson.getString(PayConfig.KEY_BODY);
			// The sum is read through toString, so it can arrive as a JSON number or as a numeric
			// string; for example "12.50" becomes 12.5f.
			sum = Double.valueOf(describeJson.get(PayConfig.KEY_SUM).toString()).floatValue();
			tradeNo = describeJson.getString(PayConfig.KEY_TRADE_NO);
			notifyUrlWx = describeJson.getString(PayConfig.KEY_NOTIFY_URL_WX);
			notifyUrlAli = describeJson.getString(PayConfig.KEY_NOTIFY_URL_ALI);
			payWay = describeJson.getString(PayConfig.KEY_PAY_WAY);
		} catch (JSONException e) {
			ToastUtil.showResource(this, R.string.home_pay_format_error);
			finishWithCancel();
			return;
		}
		
		// Any other pay_way value starts no payment and leaves the screen open until back is
		// pressed.
		if (payWay != null && ("wxpay_android".equals(payWay) || "alipay_android".equals(payWay))) {
			PayChannel payChannel = PayChannel.WeChat;
			if ("wxpay_android".equals(payWay)) {
				payChannel = PayChannel.WeChat;
			}
			else if ("alipay_android".equals(payWay)) {
				payChannel = PayChannel.AliPay;
			}
			paymentLauncher.startPayment(payChannel, tradeNo, title, body, sum, notifyUrlWx, notifyUrlAli);
		}		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PayImmediateActivity.current = null;
	}

	/**
	 * paused records that onPause has run since the last resume; delayElapsed is set by a task
	 * posted 1.5 s after a resume and is never reset.
	 */
	private boolean paused;
	private boolean delayElapsed;

	@Override
	public void onPause() {
		super.onPause();
		if (delayElapsed) {
			TaskScheduler.cancel(finishTask);
		}
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		TaskScheduler.postDelayed(new Runnable() {
			@Override
			public void run() {
				delayElapsed = true;
			}
		}, 1500L);
		// When the activity comes back from a pause after the first delay has passed, for example
		// when the pay app returns, a cancel is scheduled 1.5 s later. It does not run if a result
		// callback finishes the activity first or another onPause cancels it.
		if (paused) {
			paused = false;
			if (delayElapsed) {
				TaskScheduler.postDelayed(finishTask, 1500L);
			}
		}
	}	
}
