// Stand-in for the WeChat SDK's WXAPIFactory: a local billing stand-in that answers every pay request
// unpaid (errCode -2, user cancelled) by starting <package>.wxapi.WXPayEntryActivity with the response.
// Only a test calling setNextPayResult(0) makes the next answer paid.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {
	public static final String EXTRA_RESP_TYPE = "wxstub_resp_type";
	public static final String EXTRA_RESP_ERR_CODE = "wxstub_resp_err_code";
	public static final int TYPE_PAY = 5;
	public static final int ERR_USER_CANCEL = -2;

	private static volatile String registeredAppId;
	private static volatile int nextPayResult = ERR_USER_CANCEL;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	/** Test hook: the app id last passed to registerApp, or null. */
	public static String getRegisteredAppId() {
		return registeredAppId;
	}

	/** Test hook: errCode of the next pay answer only (0 = paid); afterwards it is -2 again. */
	public static void setNextPayResult(int errCode) {
		nextPayResult = errCode;
	}

	private static final class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			registeredAppId = appId;
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return 0x22000001;
		}

		@Override
		public boolean sendReq(PayReq req) {
			if (req == null || context == null) return false;
			int errCode;
			synchronized (WXAPIFactory.class) {
				errCode = nextPayResult;
				nextPayResult = ERR_USER_CANCEL;
			}
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
			intent.putExtra(EXTRA_RESP_TYPE, TYPE_PAY);
			intent.putExtra(EXTRA_RESP_ERR_CODE, errCode);
			if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (RuntimeException e) {
				Log.w("WXAPIFactory", "cannot start " + intent.getComponent(), e);
				return false;
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_RESP_TYPE)) return false;
			handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_RESP_TYPE, 0),
					intent.getIntExtra(EXTRA_RESP_ERR_CODE, ERR_USER_CANCEL)));
			return true;
		}
	}
}
