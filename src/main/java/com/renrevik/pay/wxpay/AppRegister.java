package com.renrevik.pay.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.c.a.b.g.c;
import com.renrevik.pay.PayConfig;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 将该app注册到微信
        c.a(context, null).a(PayConfig.appId);
    }

}
