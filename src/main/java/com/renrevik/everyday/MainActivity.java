/*
 * Hosts the app's web page view, with a sliding menu, under a splash overlay. onCreate reads an
 * optional deep link that can suppress the splash, schedules a parameter fetch and update check
 * three seconds later, and picks either a server splash or a static image or background. The page
 * view's ready callback reveals the skip button, and the splash's dismiss callback stores the time
 * that throttles the next server splash. Back presses close the menu, go back or go home, and exit
 * only on a second quick press.
 */
package com.renrevik.everyday;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.renrevik.MainApp;
import com.renrevik.serverparams.ServerParamsUtil;
import com.renrevik.serverparams.SplashConfigParser;
import com.renrevik.serverparams.SplashConfigParser.SplashConfig;
import com.renrevik.serverparams.SplashController.ToggleConfig;
import com.renrevik.base.BaseActivity;
import com.renrevik.base.DeviceInfoImpl;
import com.renrevik.broadcast.BaseWatchingBroadcast.ChangeListener;
import com.renrevik.everyday.view.WebPageView;
import com.renrevik.everyday.view.WebPageView.PageReadyListener;
import com.renrevik.prefs.AppCache;
import com.renrevik.update.UpdateChecker;
import com.renrevik.util.FileUtils;
import com.renrevik.util.NetworkUtil;
import com.renrevik.util.StringUtils;
import com.renrevik.util.ToastUtil;
import com.s2s.splash.view.DismissListener;
import com.s2s.splash.view.SplashPresenter;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements PageReadyListener, DismissListener {

    /**
     * Parsed server splash settings; stays null when the network is down or the deep link turned
     * the splash off, so every use checks for null first.
     */
    private SplashConfig splashConfig;
    private WebPageView mainView;
    /**
     * Set only by a matching deep link; its enabled flag is true when the link carries splash=off,
     * and value holds the link's from parameter.
     */
    private ToggleConfig launchParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainView = new WebPageView(this);
        setContentView(mainView.getRootView());
        mainView.initSlidingMenu();
        // Registered here and removed in onDestroy; the pair must stay matched or the app-wide
        // watcher keeps calling into a finished activity.
        MainApp.getInstance().getNetworkWatcher().addListener(networkListener);

        // splash 开关
        Intent startIntent = getIntent();
        // Only a VIEW intent with the app's own scheme is read; any other launch leaves
        // launchParams null, which lets the splash run.
        if (startIntent != null && Intent.ACTION_VIEW.equals(startIntent.getAction()) && "qddeveryday".equals(startIntent.getScheme())) {
            Uri uri = startIntent.getData();
            if (uri != null) {
                launchParams = new ToggleConfig();
                launchParams.enabled = "off".equals(uri.getQueryParameter("splash"));
                launchParams.value = uri.getQueryParameter("from");
            }
        }

        updateChecker = new UpdateChecker(MainActivity.this);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Delayed by 3000 ms so both calls happen after startup; updateChecker must be
                // assigned before this runnable fires, as it is just above.
                ServerParamsUtil.fetchOnlineParamsIfStale();
                updateChecker.startCheck(); // 开始更新检测
            }
        }, 3000);

        splashView = new SplashPresenter(this, this);
        splashView.setListener(this);
        splashView.showLogo();
        splashView.getSkipButton().setTextColor(Color.WHITE);
        splashView.getSkipButton().setBackgroundColor(0x5f000000);
        boolean shouldShowSplash = false;
        if (NetworkUtil.isNetworkAvailable(this) && (launchParams == null || !launchParams.enabled)) {
            splashConfig = SplashConfigParser.parseSplashConfig("splashads");
            if (splashConfig != null && splashConfig.splashOn) {
                shouldShowSplash = true;
                // check time
                long lastShown = AppCache.getInstance().getSplashTime();
                long interval = System.currentTimeMillis() - lastShown;
                // splashInterval is in minutes: with 30 the gap must reach 1,800,000 ms, so a
                // splash dismissed 10 minutes ago (600,000 ms) is skipped.
                if (interval < splashConfig.splashInterval * 60 * 1000) {
                    shouldShowSplash = false;
                }
            }
        }
        if (shouldShowSplash) {
            // starting server splash
            splashView.start(new DeviceInfoImpl(getApplicationContext()), getString(R.string.splash_server_url));
            if (splashConfig != null && splashConfig.splashTime > 0) {
                // splashTime is in seconds, so 5 becomes 5000 ms; zero or less keeps the
                // presenter's default delay.
                splashView.setDelayMillis(splashConfig.splashTime * 1000);
            }
        } else {
            // Without a server splash the overlay shows the configured download image, or a plain
            // background when none is set.
            if (splashConfig != null && !StringUtils.isBlank(splashConfig.splashDownload)) {
                splashView.showImageUrl(splashConfig.splashDownload);
            } else {
                splashView.showBackground();
            }
        }
        mainView.setListener(this);
        // Added after setContentView so the full-size splash layout lies on top of the page view.
        addContentView(splashView.getLayout(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApp.getInstance().getNetworkWatcher().removeListener(networkListener);
        WebView webView = mainView.getWebView();
        if (webView != null) {
            webView.stopLoading();
            webView.clearFormData();
            webView.clearHistory();
            webView.clearSslPreferences();
            webView.clearMatches();
            webView.loadUrl("about:blank");
        }
        MainApp instance = MainApp.getInstance();
        // Empties the app-wide temp directory each time this activity is destroyed.
        FileUtils.clearDirectory(instance.tempDir);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open menu. It goes back in history when the page host differs from
        // getHost and history exists. On an allowed URL it uses double-back exit. Otherwise it
        // loads the first allowed URL, so that list must not be empty.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mainView.isMenuOpen()) {
                mainView.closeMenu();
                return true;
            } else {
                WebView view = mainView.getWebView();
                if (view != null) {
                    mainView.setRefreshEnabled(true, 0);
                    // handling finish or back event.
                    String currentUrl = view.getUrl();
                    // A trailing slash is trimmed so a page ending in '/' matches the allowed-URL
                    // entry written without it.
                    if (currentUrl.endsWith("/")) {
                        currentUrl = currentUrl.substring(0, currentUrl.length() - 1);
                    }
                    String host = mainView.getHost();
                    // History is used only off the main host; on the host, back never steps
                    // through history but goes home or starts the exit.
                    if (!host.equals(Uri.parse(currentUrl).getHost()) && view.canGoBack()) {
                        view.goBack();
                        return true;
                    } else {
                        ArrayList<String> allowedUrls = mainView.getAllowedUrls();
                        String homeUrl = allowedUrls.get(0);
                        if (allowedUrls.contains(currentUrl)) {
                            exitOnDoubleBack();
                        } else {
                            view.loadUrl(homeUrl);
                        }
                        return true;
                    }
                } else {
                    exitOnDoubleBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last back press that showed the exit hint; it is 0 until then, so the first
     * press always shows the hint.
     */
    private long lastBackPressTime;
    UpdateChecker updateChecker;


    private void exitOnDoubleBack() {
        // Two presses within 2000 ms finish the activity; a press after a longer gap shows the
        // hint again and restarts the window.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            ToastUtil.showText(this, getString(R.string.home_double_click_back_finish), Toast.LENGTH_SHORT);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    private ChangeListener networkListener = new ChangeListener() {
        @Override
        public void onChanged() {
            if (NetworkUtil.isNetworkAvailable(MainActivity.this)) {
                WebView webView = mainView.getWebView();
                // On every change that ends with a network available the page reloads, so a page
                // that failed while offline recovers.
                webView.reload();
            }
        }
    };
    private SplashPresenter splashView;

    @Override
    public void onPageReady() {
        // Skip appears only after the page has loaded and only when the server config allows
        // skipping.
        if (splashView != null && splashConfig != null && splashConfig.splashSkip) {
            splashView.getSkipButton().setVisibility(View.VISIBLE);//加载完成显示skip按钮
        }
    }

    /**
     * Stores the dismissal time that onCreate reads to throttle the next server splash.
     */
    @Override
    public void onDismiss() {
        //记录闪屏显示的时间戳
        AppCache.getInstance().setSplashTime(System.currentTimeMillis());
    }
}
