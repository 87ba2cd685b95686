/*
 * Sends a purchase to the WeChat or Alipay payment flow. startPayment loads configuration, stores
 * the order fields, maps the chosen channel to a channel name, and passes the order to the
 * matching helper. Both helpers are created in the constructor and are bound to the same activity.
 */
package com.renrevik.pay.channel;

import android.app.Activity;

import com.renrevik.pay.PayConfig;
import com.renrevik.pay.alipay.AlipayHelper;
import com.renrevik.pay.wxpay.WxPayManager;

public final class PaymentLauncher {
    private Activity activity;
    private WxPayManager wxPayManager;
    private AlipayHelper alipayHelper;
    private String tradeNo = "";
    private String subject = "";
    private String body = "";
    private float amount;
    private String channelName = "";
    private String wechatNotifyUrl;
    private String alipayNotifyUrl;

    public PaymentLauncher(Activity activity) {
        this.activity = activity;
        this.alipayHelper = new AlipayHelper(activity);
        this.wxPayManager = new WxPayManager(activity);
    }

    public final void startPayment(PaymentLauncher.PayChannel payChannel, String tradeNo, String orderTitle, String orderDesc, float amount, String wechatNotifyUrl, String alipayNotifyUrl) {
        // Configuration must be loaded first, because both helpers read PayConfig values such as
        // the WeChat app id.
        PayConfig.init(this.activity);
        this.tradeNo = tradeNo;
        this.subject = orderTitle;
        this.body = orderDesc;
        this.amount = amount;
        this.wechatNotifyUrl = wechatNotifyUrl;
        this.alipayNotifyUrl = alipayNotifyUrl;

        // A null payChannel throws here. The default branch leaves channelName unchanged, so it
        // keeps the value from any earlier call.
        switch(payChannel) {
            case WeChat:
                this.channelName = "wxpay_android";
                break;
            case AliPay:
                this.channelName = "alipay_android";
                break;
            default:
                break;
        }

        // Dispatch compares the stored name rather than the enum. Both helpers receive the amount
        // as a float in yuan, and WxPayManager converts it to fen.
        if(this.channelName.equals("alipay_android")) {
            this.alipayHelper.pay(this.subject, this.body, this.amount, this.tradeNo, this.alipayNotifyUrl);
        } else if(this.channelName.equals("wxpay_android")) {
            this.wxPayManager.pay(this.subject, this.body, this.amount, this.tradeNo, this.wechatNotifyUrl);
        }
    }

    public static enum PayChannel {
        WeChat,
        AliPay
    }
}
