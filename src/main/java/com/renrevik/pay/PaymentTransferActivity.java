/*
 * Bridges a caller to PayImmediateActivity. It forwards the order JSON extra, waits for the result
 * of request code 220, sets the static paymentSucceeded flag, runs the callback given to
 * setCallback once and closes. The callback must be set before the result arrives.
 */
package com.renrevik.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentTransferActivity extends Activity {

	private static Runnable pendingCallback;
	public static boolean paymentSucceeded = false;
	
	public static void setCallback(Runnable callback) {
		pendingCallback = callback;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Results with other codes, or with no callback set, leave this activity open. If the
			// callback throws, the trace is printed and the callback stays set.
			if (pendingCallback != null && requestCode == 220 && resultCode == RESULT_OK) {
				paymentSucceeded = true;
				pendingCallback.run();
				pendingCallback = null;
				finish();
			}
			else 
			if (pendingCallback != null && requestCode == 220 && resultCode == RESULT_CANCELED) {
				paymentSucceeded = false;
				pendingCallback.run();
				pendingCallback = null;
				finish();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override 
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Intent intent = getIntent();
		Intent newIntent = new Intent(this, PayImmediateActivity.class);
		newIntent.putExtra(PayConfig.KEY_DESCRIBE, intent.getStringExtra(PayConfig.KEY_DESCRIBE));
		this.startActivityForResult(newIntent, 220);
	}
}
