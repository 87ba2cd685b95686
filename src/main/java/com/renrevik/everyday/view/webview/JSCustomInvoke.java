/*
 * Bridge object whose @JavascriptInterface methods are called by page scripts: one returns device
 * information as JSON, one toggles pull-to-refresh on the hosting WebPageView, and one starts a
 * payment flow. Device data is copied from a DeviceInfoImpl into a DeviceInfoBean by reflection
 * and serialized with Gson. The payment method compares the requested amount with a cookie value,
 * then starts PaymentTransferActivity. It registers a callback that reports the outcome by loading
 * a javascript: URL in the WebView.
 */
package com.renrevik.everyday.view.webview;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.renrevik.base.DeviceInfoBean;
import com.renrevik.base.DeviceInfoImpl;
import com.renrevik.base.MainThreadPoster;
import com.renrevik.everyday.view.WebPageView;
import com.renrevik.pay.PayConfig;
import com.renrevik.pay.PaymentTransferActivity;
import com.s2s.splash.model.DeviceInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class JSCustomInvoke {

    private WebPageView mContentView;

    private Context mContext;

    public JSCustomInvoke(Context context, WebPageView contentView) {
        mContext = context;
        mContentView = contentView;
    }

    /**
     * 通过反射把 DeviceInfo 中与字段同名的方法返回值拷贝到 bean
     */
    private DeviceInfoBean initDeviceInfo(
            DeviceInfo deviceInfo) {

        // For each bean field, every method declared directly on DeviceInfo whose name equals the
        // field name is called with no arguments, and a non-null result is written into the field;
        // fields with no such method keep their defaults.
        DeviceInfoBean bean = new DeviceInfoBean();
        Field[] beanFields = bean.getClass().getDeclaredFields();
        Method[] methods = DeviceInfo.class.getDeclaredMethods();
        for (Field field : beanFields) {
            String fieldName = field.getName();
            field.setAccessible(true);
            for (Method method : methods) {
                if (fieldName.equals(method.getName())) {

                    try {
                        // The method is invoked once to test for null and again to get the value
                        // stored.
                        if (null != method.invoke(deviceInfo)) {
                            field.set(bean, method.invoke(deviceInfo));
                        }
                    } catch (Exception e) {
                        // A failed invoke or set is printed, and that field keeps its default.
                        e.printStackTrace();
                    }
                }
            }

        }
        return bean;
    }


    @JavascriptInterface
    public String jsGetDeviceInfo() {
        // The script receives null if building or serializing the info fails.
        String json = null;
        try {
            final DeviceInfo deviceInfo = new DeviceInfoImpl(mContext);
            Gson converter = new Gson();
            json = converter.toJson(initDeviceInfo(deviceInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * 主线程执行
     */
    private void runOnUiThread(Runnable action) {
        MainThreadPoster.post(action);
    }


    @JavascriptInterface
    public void JSSetEnableRefresh(boolean value , long duration) {
        // Runs on the thread that delivered the script call; unlike the payment method, it is not
        // posted to the main thread.
        mContentView.setRefreshEnabled(value,duration);
    }


    @JavascriptInterface
    public void JSStartPaymentActivity(final String payInfo) {
        // Posted to the main thread because WebView methods such as getUrl and loadUrl must be
        // called on the UI thread.
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final WebView view = mContentView.getWebView();
                    JSONObject jsonObject = new JSONObject(payInfo);
                    String total_fee = jsonObject.get(PayConfig.KEY_SUM).toString();
                    String cookie = CookieManager.getInstance().getCookie(view.getUrl());
                    String feeValue = "";
                    // The cookie string is split on ";", and each piece containing "total_fee"
                    // sets feeValue to its text after the first "=", so the last match wins; "a=1;
                    // total_fee=100" gives "100".
                    String[] cs = cookie.split(";");
                    for (String c : cs) {
                        if (c.contains("total_fee")) {
                            feeValue = c.split("=")[1];
                        }
                    }
                    // If the amount in payInfo differs from the cookie value, the page is told
                    // 'CheckError' and no activity is started.
                    if (!total_fee.equals(feeValue)) {
                        view.loadUrl("javascript:wpsThirdPayResult('CheckError')");
                        return;
                    }

                    // The callback is registered before the activity starts; it reads the static
                    // success flag and resets it, so a later failed payment is not reported as a
                    // success.
                    PaymentTransferActivity.setCallback(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (PaymentTransferActivity.paymentSucceeded) {
                                    PaymentTransferActivity.paymentSucceeded = false;
                                    view.loadUrl("javascript:wpsThirdPayResult('paySuccess')");
                                } else {
                                    view.loadUrl("javascript:wpsThirdPayResult('payFail')");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Intent intent = new Intent(mContext, PaymentTransferActivity.class);
                    // The whole payInfo JSON string is passed on unchanged as an extra.
                    intent.putExtra(PayConfig.KEY_DESCRIBE, payInfo);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    // A malformed payInfo, a missing key, or any other exception ends the flow
                    // with only a stack trace, and the page gets no result.
                    e.printStackTrace();
                }
            }
        });
    }


}
