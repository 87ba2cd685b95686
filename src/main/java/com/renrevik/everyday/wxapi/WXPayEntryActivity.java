/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent hand the launching intent to the WeChat
 * API, which calls back into onResp. A pay response then closes the shared
 * PayImmediateActivity.current, with an OK result on success or with no result on failure, and
 * closes this activity too.
 */
package com.renrevik.everyday.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.renrevik.util.ToastUtil;
import com.renrevik.everyday.R;
import com.renrevik.pay.PayConfig;
import com.renrevik.pay.PayImmediateActivity;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;

	@Override
	public final void onResp(BaseResp resp) {
		// type 5 is the WeChat pay response
		if (resp.getType() == 5) {
			// Only errCode 0 counts as success; every other code goes to the failure branch.
			boolean success = resp.errCode == 0;
			if (!success) {
				ToastUtil.showResource(this, R.string.home_sdk_pay_fail);
				// Finishing without setResult leaves the default RESULT_CANCELED, and that is what
				// the activity that started the payment screen receives.
				if (PayImmediateActivity.current != null) {
					PayImmediateActivity.current.finish();
				}
				this.finish();
			}
			else {
				if (PayImmediateActivity.current != null) {
					ToastUtil.showResource(PayImmediateActivity.current, R.string.home_sdk_pay_success);
					PayImmediateActivity.current.setResult(RESULT_OK, PayImmediateActivity.current.getIntent());
					PayImmediateActivity.current.finish();
				}				
				this.finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, PayConfig.wxAppId);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest intent, since this activity can be
		// reused rather than recreated.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}
}
