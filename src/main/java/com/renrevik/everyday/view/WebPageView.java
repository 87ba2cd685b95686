/*
 * Hosts the app's main web page inside a BaseView: the constructor picks the start URL, wires the
 * WebView to a page client, a progress-tracking chrome client, a JavaScript bridge and a download
 * handler, then loads the page under a pull-to-refresh frame. Page and chrome callbacks share
 * state through fields: progress and pageLoaded drive the animated progress bar, firstLoad and the
 * error view decide which delayed runnable reveals the page, and host decides which links stay in
 * the WebView. initSlidingMenu must be called before the page reports progress, since the chrome
 * progress callback and showPageRunnable use slidingMenu without a null check.
 */
package com.renrevik.everyday.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.renrevik.MainApp;
import com.renrevik.base.BaseView;
import com.renrevik.base.OnResultActivity;
import com.renrevik.base.TaskScheduler;
import com.renrevik.serverparams.WebConfigParser;
import com.renrevik.util.BrowserIntents;
import com.renrevik.util.DisplayUtil;
import com.renrevik.util.NetworkUtil;
import com.renrevik.util.StringUtils;
import com.renrevik.util.WebViewConfigurator;
import com.renrevik.everyday.R;
import com.renrevik.everyday.view.webview.JSCustomInvoke;
import com.renrevik.everyday.view.webview.KWebChromeClient;
import com.renrevik.widget.MaterialProgressBarHorizontal;
import com.renrevik.widget.ptr.PtrClassicFrameLayout;
import com.renrevik.widget.ptr.PtrHandler;
import com.renrevik.widget.slidemenu.SlidingMenu;

import java.util.ArrayList;

public final class WebPageView extends BaseView implements View.OnClickListener {

	private String url, host;
	private WebView webView;
	private Activity activity;
	private JSCustomInvoke jsInterface;
	private View errorView;
	private Button reloadButton, settingButton;
	private PageReadyListener listener;
	private PtrClassicFrameLayout refreshLayout;
	private MaterialProgressBarHorizontal progressBar;
	private SlidingMenu slidingMenu;
	
	/**
	 * Built lazily from url by getAllowedUrls; null until first asked for.
	 */
	private ArrayList<String> allowedUrls;
	
	/**
	 * 下拉刷新是否开启
	 */
	private boolean refreshEnabled = true;
	/**
	 * When true, links whose scheme is neither mailto nor http(s) are handed to other apps;
	 * nothing in this class changes it.
	 */
	private boolean openExternalApps = true;
	/**
	 * 是否第一次加载，区别于加载出错
	 */
	private boolean firstLoad = true;
	/**
	 * Progress进度
	 */
	private int progress;
	/**
	 * WebView是否已经加载完成标志
	 */
	private boolean pageLoaded = false; 
	/**
	 * Bound to the looper of the thread that builds the view; it drives every step of
	 * progressRunner.
	 */
	Handler handler = new Handler();
	
	public WebPageView(Activity activity) {
		super(activity);
		this.activity = activity;
		
		//inflate view
		inflate();
		
		// One specific manifest channel loads the test URL resource; every other build reads the
		// server-supplied setup config.
		if ("qcn8888".equals(MainApp.getInstance().readChannelFromManifest())) {
			url = activity.getResources().getString(R.string.qdd_url_test);
		}else {
			//获取当前域名
			WebConfigParser.WebConfig config = WebConfigParser.parseWebConfig("setup");
			// Falls back to the bundled URL when the config is missing or its url is empty.
			url = config == null || TextUtils.isEmpty(config.url)? activity.getResources().getString(R.string.qdd_url) : config.url;
		}
		
		// shouldOverrideUrlLoading compares link hosts against this host to decide which links
		// stay inside the WebView.
		host = Uri.parse(url).getHost();
		
		errorView = findView(R.id.error_page);
		reloadButton = (Button) findView(R.id.webview_error_reflesh_btn);
		reloadButton.setOnClickListener(this);
		settingButton = (Button) findView(R.id.webview_error_setting_btn);
		settingButton.setOnClickListener(this);
		
		progressBar = (MaterialProgressBarHorizontal) findView(R.id.progressbar);
		progressBar.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
		progressBar.setProgressColor(activity.getResources().getColor(R.color.material_progressbar_horizontal_color));
		
		webView = (WebView) findView(R.id.main_webview);
		
		WebViewConfigurator.configureWebView(webView);
		
		// 加载WebViewClient和WebChromeClient
		webView.setWebViewClient(new PageClient());
		ProgressChromeClient pChromeClient = new ProgressChromeClient(activity);
		webView.setWebChromeClient(pChromeClient);
		// The chrome client is registered through addListener only when the activity implements
		// OnResultActivity; other activities skip this step.
		if(activity instanceof OnResultActivity)
			((OnResultActivity)activity).addListener(pChromeClient);
		
		// 加载JS接口
		jsInterface = new JSCustomInvoke(activity, this);
		// Page scripts reach jsInterface under the global name splash.
		webView.addJavascriptInterface(jsInterface, "splash");
		
		// 加载Download接口
		webView.setDownloadListener(new DownloadListener() {
		@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				try {
				String normalizedUrl = BrowserIntents.getUrlFileName(url);

				// "duobao" apk downloads are not handed to the browser
				if (normalizedUrl == null || !StringUtils.getExtension(normalizedUrl).equals("apk") || !normalizedUrl.contains("duobao")) {
					// Every other download URL goes to the browser, including URLs whose file name
					// cannot be parsed. Any exception is swallowed, so a failing link does not end
					// the callback with an error.
					BrowserIntents.openUrl(activity, url);
				}

				} catch (Throwable e) {
				}
			}
		});

		// 加载网页
		webView.loadUrl(url + "/?from=app");
		
		// 下拉刷新
		refreshLayout = (PtrClassicFrameLayout) findView(R.id.rotate_header_web_view_frame);
		refreshLayout.e();
		refreshLayout.a();
		// Pull-to-refresh stays off until showPageRunnable enables it after the first full load.
		refreshLayout.setEnabled(false);
		refreshLayout.setLastUpdateTimeRelateObject(this);
		// 设置handler
		refreshLayout.setPtrHandler(new PtrHandler() {

			// only allow refreshing when the page is scrolled to the top
			@Override
			public boolean checkCanDoRefresh() {
				View view = webView;
				
				// canScrollVertically is unavailable before Ice Cream Sandwich, so the scroll
				// offset is checked by hand there. A WebView is not an AbsListView, so it takes
				// the getScrollY branch.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		            if (view instanceof AbsListView) {
		                final AbsListView absListView = (AbsListView) view;
		                return !(absListView.getChildCount() > 0
		                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
		                                .getTop() < absListView.getPaddingTop()));
		            } else {
		                return !(view.getScrollY() > 0);
		            }
		        } else {
		            // canScrollVertically(-1) is false only at the very top of the page, which is
		            // the one place refresh may start.
		            return !view.canScrollVertically(-1);
		        }
			}

			@Override
			public void onRefreshBegin() {
				// Completion is signalled by refreshComplete in onProgressChanged once progress
				// reaches 100.
				webView.reload();
			}
			
		});
		
		refreshLayout.f();
		refreshLayout.i();
		refreshLayout.g();
		refreshLayout.h();
		refreshLayout.m();
		refreshLayout.k();
	}
	
	public void setListener(PageReadyListener listener) {
		this.listener = listener;
	}
	
	public void setRefreshEnabled(final boolean refreshEnabled, long delayTime) {
		// A positive delay defers both the flag and the layout change through TaskScheduler; zero
		// or a negative delay applies them at once. showPageRunnable and showErrorRunnable later
		// reapply the flag.
		if (delayTime > 0) {
			TaskScheduler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					WebPageView.this.refreshEnabled = refreshEnabled;
					refreshLayout.setEnabled(WebPageView.this.refreshEnabled);
				}
			}, delayTime);
		}else {
			this.refreshEnabled = refreshEnabled;
			refreshLayout.setEnabled(this.refreshEnabled);
		}
		
	}

	public String getHost() {
		return host;
	}

	public ArrayList<String> getAllowedUrls() {
		if(allowedUrls == null) {
			allowedUrls = new ArrayList<String>();
			allowedUrls.add(url);
			allowedUrls.add(url + "/?from=app");
			allowedUrls.add(url + "/mobile/mobile");
		}
		return allowedUrls;
	}
	
	/**
	 * 初始化SlidingMenu
	 */
	public void initSlidingMenu() {
		// Runs separately from the constructor. Until it runs, slidingMenu is null: isMenuOpen and
		// closeMenu tolerate that, but the progress callbacks do not.
		slidingMenu = new SlidingMenu(activity);
		slidingMenu.setMode(0);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// Sliding starts disabled and is turned on by showPageRunnable after the first load.
		slidingMenu.setSlidingEnabled(false);
		slidingMenu.f();
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		// The behind offset is a third of the screen width, so a 1080 px wide screen leaves 360 px
		// of content showing.
		slidingMenu.setBehindOffset((int) (DisplayUtil.getScreenWidth(activity) / 3f));
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(activity);
		
		View menu = LayoutInflater.from(activity).inflate(R.layout.left_slide_menu_layout, null);
		TextView version = (TextView) menu.findViewById(R.id.menu_version);
		version.setText(MainApp.getInstance().getVersionName());
		slidingMenu.setMenu(menu);		
	}
	
	public boolean isMenuOpen() {
		return slidingMenu != null && slidingMenu.isMenuShowing();
	}
	
	public void closeMenu() {
		if (slidingMenu != null) {
			slidingMenu.showContent();
		}
	}

	public WebView getWebView() {
		return webView;
	}
	
	private final class PageClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each new page restarts the synthetic progress at zero. Removing pending callbacks
			// first keeps only one progressRunner chain alive.
			progress = 0;
			progressBar.setProgress(progress);
			progressBar.setVisibility(View.VISIBLE);
			
			pageLoaded = false;
			handler.removeCallbacks(progressRunner);
			handler.post(progressRunner);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// The error page replaces the WebView and refresh is blocked. showErrorRunnable
			// reverses this when a later load reaches 100 while the network is up.
			webView.setVisibility(View.GONE);
			//禁止下拉刷新
			refreshLayout.setEnabled(false);
			errorView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself. The WebView therefore
			// loads only http(s) links on host, where allow ends false; mailto links and all other
			// schemes are handled outside it.
			boolean allow = true;
			if(url.startsWith("mailto:"))
				try {
					// Opens a mail app with SENDTO; failures such as a missing handler are
					// ignored.
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse(url));
					view.getContext().startActivity(intent);
				} catch (Exception e) {
				}
			else if (url.toLowerCase().startsWith("http:") || url.toLowerCase().startsWith("https:")) {
				// pages of other hosts open in the browser, away from the "splash" bridge
				allow = !host.equalsIgnoreCase(Uri.parse(url).getHost());
				if (allow)
					try {
						BrowserIntents.openUrl(activity, url);
					} catch (Exception e) {
					}
			}else if (openExternalApps) {
				// Opens the URL as a browsable intent in whatever app claims it. When
				// openExternalApps is false such links are simply dropped, since the method still
				// returns true.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					activity.startActivity(intent);
				} catch (Exception e) {
				}
			}
			return allow;
		}
	}
	
	/**
	 * Runs once, 1.5 s after the first complete load. It notifies the listener and enables menu
	 * sliding, then shows the WebView and hides the error view only if the network is available.
	 */
	Runnable showPageRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (listener != null) {
				listener.onPageReady();
			}
			
			slidingMenu.setSlidingEnabled(true);
			if (NetworkUtil.isNetworkAvailable(activity)) {
				webView.setVisibility(View.VISIBLE);
				refreshLayout.setEnabled(refreshEnabled);
				errorView.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Posted after a later load completes while the error view is visible. Once the network is
	 * back, it restores the WebView and the current refresh setting.
	 */
	Runnable showErrorRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (NetworkUtil.isNetworkAvailable(activity)) {
				webView.setVisibility(View.VISIBLE);
				refreshLayout.setEnabled(refreshEnabled);
				errorView.setVisibility(View.GONE);
			}
		}
	};
	
	private final class ProgressChromeClient extends KWebChromeClient {

		public ProgressChromeClient(Activity activity) {
			super(activity);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			
			// the sliding menu only reacts to touches on the home pages
			String url = view.getUrl();
			if (url != null) {
				url = url.endsWith("/")? url.substring(0, url.length() - 1) : url;
				if (getAllowedUrls().contains(url)) {
					slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				}else {
					slidingMenu.setTouchModeAbove(2);
				}
			}
			
			// Cancelling before posting keeps at most one pending runnable even if 100 is reported
			// again. After firstLoad is cleared, later loads act only when the error view is
			// showing.
			if (newProgress >= 100) {
				// Setting pageLoaded switches progressRunner into its fast +10 steps.
				pageLoaded = true;
				refreshLayout.refreshComplete();
				if (firstLoad) {
					TaskScheduler.cancel(showPageRunnable);
					TaskScheduler.postDelayed(showPageRunnable, 1500);
					firstLoad = false;
				}else if (errorView.getVisibility() == View.VISIBLE) {
					TaskScheduler.cancel(showErrorRunnable);
					TaskScheduler.postDelayed(showErrorRunnable, 1500);
				}
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}
	
	/**
	 * Animates a synthetic progress value apart from the real one: +1 every 10 ms up to 45, then
	 * +1 every 15 ms while loading, +10 every 5 ms once pageLoaded, and it hides the bar at 100 or
	 * above. A load finishing at 60 steps 70, 80, 90, 100 and then hides. With no load at all it
	 * still reaches 100 after about 0.45 s + 55 × 15 ms ≈ 1.3 s and hides.
	 */
	Runnable progressRunner = new Runnable() {

		@Override
		public void run() {
			progressBar.setProgress(progress);
			
			if (progress < 45) {
				progress++;
				handler.postDelayed(this, 10);
			} else if(progress >= 100) {
				progress = 0;
				progressBar.setProgress(progress);
				progressBar.setVisibility(View.GONE);
			}else if (pageLoaded){
				progress = progress + 10;
				handler.postDelayed(this, 5);
			}else {
				progress++;
				handler.postDelayed(this, 15);
			}
		}
		
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.webview_error_reflesh_btn:
			// Reload is skipped when offline or when canTrigger returns false.
			if (NetworkUtil.isNetworkAvailable(activity) && canTrigger()) {
				webView.reload();
			}
			break;
		case R.id.webview_error_setting_btn:
			Intent intent;
			// Above Gingerbread MR1 the general settings screen opens; older releases target the
			// wireless settings activity directly.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				intent = new Intent( Settings.ACTION_SETTINGS );
			} else {
				intent = new Intent();
				intent.setClassName( "com.android.settings", "com.android.settings.WirelessSettings" );
			}
			activity.startActivity(intent);
			break;
		}
	}
	
	
	/**
	 * Notified once, from showPageRunnable, after the first full page load.
	 */
	public static interface PageReadyListener {
		void onPageReady();
	}
}
