/*
 * Applies the app's standard setup to a WebView and returns the same view: scrollbars off, focus
 * on touch, JavaScript, storage and caching settings, cookie handling, fixed text scale, and a
 * user agent carrying the app tag and version. The resulting user agent is also saved in the app
 * cache.
 */
package com.renrevik.util;

import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renrevik.MainApp;
import com.renrevik.prefs.AppCache;

public final class WebViewConfigurator {
    public static WebView configureWebView(WebView webView) {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_DOWN:
                        // Grabs focus on press and release; returning false still passes the event
                        // on to the WebView.
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        WebSettings webSettings = webView.getSettings();

        // 支持本地存储
        webSettings.setDomStorageEnabled(true);
        // 不保持密码
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSaveFormData(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // The sync manager instance must exist before CookieSyncManager.getInstance() is called
        // below on releases before Lollipop.
        CookieSyncManager.createInstance(MainApp.getInstance());
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies need this per-view call from Lollipop on; earlier releases have
            // no such setting.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        /*设置字体缩放; 这个一般不改动，但考虑到某些机型可以非常大或者非常小，要特别控制一下 */
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        } else {
            // Fixed at 100 percent so page text size does not vary with device defaults.
            webSettings.setTextZoom(100);
        }

        // 启用数据库，根据情况使用
        webSettings.setDatabaseEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
            // On Gingerbread and older the page starts at 150 percent scale.
            webView.setInitialScale(150);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // ua
        String orgUA = webSettings.getUserAgentString();
        // The check keeps the tag from being appended twice when the same view is configured
        // again.
        if (!orgUA.contains("qddeveryday")) {
            webSettings.setUserAgentString(orgUA + " qddeveryday" + "/" + MainApp.getInstance().getAppVersion());
        }
        // store ua
        try {
            String cachedUA = AppCache.getInstance().getWebviewUserAgent();
            // Writes only when the cache is empty or holds a different string, so repeated calls
            // skip redundant writes.
            if (TextUtils.isEmpty(cachedUA) || !webSettings.getUserAgentString().equals(cachedUA)) {
                AppCache.getInstance().setWebviewUserAgent(webSettings.getUserAgentString());
            }
        } catch (Exception e) {
            // A cache failure is only printed; the configured view is still returned.
            e.printStackTrace();
        }

        return webView;
    }
}
