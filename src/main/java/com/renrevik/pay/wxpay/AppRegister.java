/*
 * A broadcast receiver that loads configuration and registers the configured WeChat app id with
 * the WeChat SDK whenever it receives a broadcast.
 */
package com.renrevik.pay.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.renrevik.pay.PayConfig;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 将该app注册到微信
        PayConfig.init(context);
        WXAPIFactory.createWXAPI(context, null).registerApp(PayConfig.wxAppId);
    }

}
