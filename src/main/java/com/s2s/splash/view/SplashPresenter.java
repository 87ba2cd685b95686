/*
 * Drives an in-place splash view rather than an activity. The constructor builds a SplashLayout
 * and wires its clicks, and start() creates the request tracker. onAdLoaded, showImageUrl and
 * showBackground each schedule a delayed hide message, which HideHandler handles by setting the
 * layout to GONE. The tracker exists only after start, and onAdLoaded and the ad-click path both
 * use it, so start must come first.
 */
package com.s2s.splash.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrevik.everyday.R;
import com.s2s.splash.model.CommonBean;
import com.s2s.splash.model.CommonBean.Ads;
import com.s2s.splash.model.DeviceInfo;
import com.s2s.splash.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.s2s.splash.widget.DetailActivity;

import java.lang.ref.WeakReference;

public final class SplashPresenter implements View.OnClickListener, SplashCallback {
	private int delayMillis = 3000;
	private TextView skipButton;
	private ImageView adImage;
	private SplashLayout layout;
	private DismissListener listener;
	private Activity activity;
	private HideHandler handler;
	private CommonBean bean;
	private com.s2s.splash.presenter.SplashPresenter tracker;

	public SplashPresenter(Activity activity, DismissListener listener) {
		this.activity = activity;
		layout = new SplashLayout(activity);
		this.listener = listener;
		// The handler keeps the listener given here; a later setListener changes only the field.
		handler = new HideHandler(layout, listener);
		adImage = layout.getAdImage();
		adImage.setOnClickListener(this);
		skipButton = layout.getSkipButton();
		skipButton.setOnClickListener(this);
	}

	/**
	 * Holds the view and listener weakly so that a pending hide message keeps neither alive; if
	 * the view has been collected, the message does nothing.
	 */
	static final class HideHandler extends Handler {
		private final WeakReference<View> viewRef;
		private final WeakReference<DismissListener> listenerRef;

		public HideHandler(View view, DismissListener listener) {
			viewRef = new WeakReference<View>(view);
			listenerRef = new WeakReference<DismissListener>(listener);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View view = viewRef.get();
			DismissListener listener = listenerRef.get();
			if (view != null) {
				view.setVisibility(View.GONE);
				// Drops other pending hides, such as the delayed one left after a skip tap has
				// already hidden the view.
				removeMessages(1);
			}
		}
	}

	@Override
	public void onFinished() {
		handler.sendEmptyMessage(1);
		// the listener is only read here, not notified
		if (listener != null) {
			DismissListener current = listener;
		}
	}

	/**
	 * Affects only hide messages scheduled after this call.
	 */
	public void setDelayMillis(int delayMillis) {
		this.delayMillis = delayMillis;
	}

	@Override
	public void onAdLoaded(CommonBean commonBean) {
		// An error text or an empty ad list leaves the view up with no hide scheduled.
		if (!TextUtils.isEmpty(commonBean.getError()) || commonBean.getAds().size() <= 0) {
			return;
		}
		// Kept so that a later tap on the image reports the click for this same ad.
		bean = commonBean;
		Ads ad = commonBean.getAds().get(0);
		tracker.reportShow(ad.getAdtype(), ad.getAdfrom());
		tracker.reportTracking(ad.getImpr_tracking_url());
		ImageLoader.getInstance().displayImage(ad.getBackground(), adImage);
		handler.sendEmptyMessageDelayed(1, delayMillis);
		if (listener != null) {
			listener.onDismiss();
		}
	}

	public void start(DeviceInfo info, String baseUrl) {
		tracker = new com.s2s.splash.presenter.SplashPresenter(this, info);
		tracker.setBaseUrl(baseUrl);
		tracker.start();
	}

	public void setListener(DismissListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows a caller-supplied image without making a request. A blank URL is ignored, and then
	 * nothing is scheduled.
	 */
	public void showImageUrl(String url) {
		if (!StringUtils.isBlank(url)) {
			ImageLoader.getInstance().displayImage(url, adImage);
			handler.sendEmptyMessageDelayed(1, delayMillis);
			if (listener != null) {
				listener.onDismiss();
			}
		}
	}

	public View getLayout() {
		return layout;
	}

	public void showLogo() {
		layout.getLogoImage().setImageResource(R.drawable.splash_logo);
		// This is 20dp of padding rounded to pixels: density 3.0 gives 60px.
		int padding = (int) (activity.getResources().getDisplayMetrics().density*20+.5f);
		layout.getLogoImage().setPadding(padding, padding, padding, padding);
	}

	/**
	 * Shows the bundled background and schedules the hide, but does not notify the listener.
	 */
	public void showBackground() {
		layout.getAdImage().setImageResource(R.drawable.splash_bg_img);
		handler.sendEmptyMessageDelayed(1, delayMillis);
	}

	public TextView getSkipButton() {
		return this.skipButton;
	}

	@Override
	public void onClick(View v) {
		if (v == layout.getSkipButton()) {
			onFinished();
		} else if (v == layout.getAdImage()) {
			// Taps before an ad has loaded do nothing, so the tracker is not used before start.
			if (bean == null || bean.getAds().size() <= 0) {
				return;
			}
			Ads ad = bean.getAds().get(0);
			tracker.reportShow(ad.getAdtype(), ad.getAdfrom());
			tracker.reportTracking(ad.getClick_tracking_url());
			DetailActivity.launch(activity, ad.getClick_url());
			// the listener is only read here, not notified
			if (listener != null) {
				DismissListener current = listener;
			}
		}
	}
}
