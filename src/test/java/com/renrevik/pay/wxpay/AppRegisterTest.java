/*
 * Sends the WeChat app-refresh broadcast to a started app and checks that WXAPIFactory has then
 * registered the app id taken from the wx_app_ip string.
 */
package com.renrevik.pay.wxpay;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.renrevik.everyday.AppRunner;
import com.renrevik.everyday.R;
import com.renrevik.pay.PayConfig;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppRegisterTest {

	@Test
	public void wechatRefreshBroadcastRegistersTheAppId() {
		Application app = AppRunner.startApp();
		// a fresh process: no payment has read the settings yet
		AppRunner.resetStatic(PayConfig.class, "wxAppId");
		// With both statics cleared, only the handling of the broadcast can set the registered id.
		AppRunner.resetStatic(WXAPIFactory.class, "registeredAppId");
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// Idling lets the receiver run.
		AppRunner.idle(10);
		assertEquals(app.getString(R.string.wx_app_ip), WXAPIFactory.getRegisteredAppId());
	}
}
