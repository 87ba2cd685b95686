/*
 * Prepares a WebView for showing web pages and returns the same view. It hides scrollbars, gives
 * the view focus on touch, enables JavaScript, DOM storage and file access, turns on cookies, and
 * sets zoom and mixed-content options that depend on the Android version.
 */
package com.s2s.splash.util;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class WebViewHelper
{
    public static WebView configure(Context context, WebView webView)
    {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_DOWN:
                        if (!view.hasFocus())
                        {
                            view.requestFocus();
                        }
                        break;
                }
                // Returning false lets the WebView still handle the touch itself, such as
                // scrolling and clicks.
                return false;
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSaveFormData(true);
        webSettings.setAllowFileAccess(true);
        // Wide viewport with overview mode fits pages that declare a wider layout to the screen
        // width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // The sync manager is created first because the pre-Lollipop branch below calls
        // getInstance on it.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            CookieSyncManager.getInstance().sync();
        } else
        {
            cookieManager.flush();
        }
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        // Text is fixed at normal size: through the TextSize enum up to Honeycomb MR2, and as 100
        // percent zoom after it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        } else
        {
            webSettings.setTextZoom(100);
        }
        webSettings.setDatabaseEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD)
        {
            // Only Gingerbread and older start zoomed to 150 percent.
            webView.setInitialScale(150);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Compatibility mode lets an https page load some http resources, such as images.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        return webView;
    }
}
