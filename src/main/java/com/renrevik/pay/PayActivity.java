/*
 * Shows a PayView as the screen, exposes the live activity through a static field from onCreate
 * until onDestroy, and switches the view inactive on resume, on request, and half a second after
 * pausing.
 */
package com.renrevik.pay;

import android.app.Activity;
import android.os.Bundle;
import com.renrevik.pay.ui.PayView;

public class PayActivity extends Activity {

	/**
	 * Null before onCreate and after onDestroy.
	 */
	public static PayActivity instance = null;

	private PayView payView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payView = new PayView(this);
		setContentView(payView.getContentView());
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onResume() {
		payView.setActive(false);
		super.onResume();
	}

	public final void deactivate() {
		if (payView != null)
			payView.setActive(false);
	}

	@Override
	public void onPause() {
		// Runs 500 ms later, after this pause returns.
		payView.getContentView().postDelayed(new Runnable() {
			@Override
			public final void run() {
				if (payView != null)
					payView.setActive(false);
			}
		}, 500L);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Only leave when the pay view allows it
		if (payView.canClose()) {
			// Returns the launching intent as a cancelled result.
			setResult(Activity.RESULT_CANCELED, getIntent());
			finish();
			super.onBackPressed();
		}
	}

}
