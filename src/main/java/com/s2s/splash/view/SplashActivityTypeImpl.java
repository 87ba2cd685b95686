/*
 * Runs a full-screen splash activity around a SplashLayout. onCreate starts the ad request,
 * onAdLoaded shows and reports the first ad and schedules a jump, and the skip button sends the
 * jump at once. JumpHandler handles the jump message by opening the target class read from the
 * launching intent and finishing this activity. The first ad is kept so that a tap on the image
 * can report a click and open its link.
 */
package com.s2s.splash.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.renrevik.base.DeviceInfoImpl;
import com.renrevik.everyday.R;
import com.s2s.splash.model.CommonBean;
import com.s2s.splash.model.CommonBean.Ads;
import com.s2s.splash.presenter.SplashPresenter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.s2s.splash.widget.DetailActivity;

import java.lang.ref.WeakReference;

/**
 * Activity variant of the splash. It shows the first ad and reports it. After a delay, JumpHandler
 * starts the activity class given as the EXTRA_TARGET extra and finishes this one.
 */
public class SplashActivityTypeImpl extends Activity implements View.OnClickListener, SplashCallback{
	public static final String EXTRA_TARGET = "target";
	/** As in the view variant, the jump comes 3 seconds after the ad shows. */
	private int delayMillis = 3000;
	private ImageView adImage;
	private CommonBean commonBean;
	private SplashLayout splashLayout;
	private DismissListener listener;
	private JumpHandler handler;
	private Activity activity;
	private SplashPresenter tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		splashLayout = new SplashLayout(this);
		setContentView(splashLayout);
		adImage = splashLayout.getAdImage();
		adImage.setOnClickListener(this);
		splashLayout.getSkipButton().setOnClickListener(this);
		// The target must be passed as a Class extra under EXTRA_TARGET; the cast fails on any
		// other serializable type.
		handler = new JumpHandler(this, (Class<?>) getIntent().getSerializableExtra(EXTRA_TARGET), listener);
		tracker = new SplashPresenter(this, new DeviceInfoImpl(getApplicationContext()));
		tracker.setBaseUrl(getString(R.string.splash_server_url));
		tracker.start();
	}

	@Override
	public void onClick(View v) {
		if (v == splashLayout.getSkipButton()) {
			onFinished();
		} else if (v == splashLayout.getAdImage()) {
			// Taps before an ad has loaded, or with an empty ad list, do nothing.
			if (commonBean == null || commonBean.getAds().size() <= 0) {
				return;
			}
			Ads ad = commonBean.getAds().get(0);
			tracker.reportShow(ad.getAdtype(), ad.getAdfrom());
			tracker.reportTracking(ad.getClick_tracking_url());
			DetailActivity.launch(activity, ad.getClick_url());
			// the listener is only read here, not notified
			if (listener != null) {
				DismissListener current = listener;
			}
		}
	}

	/**
	 * Weak references let a delayed jump message outlive the activity without keeping it in
	 * memory; if the activity is gone, the message is ignored.
	 */
	static final class JumpHandler extends Handler {
		private WeakReference<Activity> activityRef;
		private WeakReference<Class<?>> targetClassRef;
		private WeakReference<DismissListener> listenerRef;

		JumpHandler(Activity activity, Class<?> targetClass, DismissListener listener) {
			activityRef = new WeakReference<Activity>(activity);
			targetClassRef = new WeakReference<Class<?>>(targetClass);
			listenerRef = new WeakReference<DismissListener>(listener);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = activityRef.get();
			Class<?> targetClass = targetClassRef.get();
			DismissListener listener = listenerRef.get();
			if (activity != null) {
				Intent intent = new Intent();
				intent.setClass(activity, targetClass);
				activity.startActivity(intent);
				activity.finish();
				// Clears any other pending jump so the target opens only once. For example, a skip
				// tap at 1s jumps at once and drops the message due at 3s.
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

	@Override
	public void onAdLoaded(CommonBean commonBean) {
		// A response that carries an error text, or has no ads, leaves the splash as it is with no
		// jump scheduled.
		if (!TextUtils.isEmpty(commonBean.getError()) || commonBean.getAds().size() <= 0) {
			return;
		}
		this.commonBean = commonBean;
		Ads ad = commonBean.getAds().get(0);
		tracker.reportShow(ad.getAdtype(), ad.getAdfrom());
		tracker.reportTracking(ad.getImpr_tracking_url());
		ImageLoader.getInstance().displayImage(ad.getBackground(), adImage);
		// The jump fires delayMillis after the image request starts, for example 3000 ms later.
		handler.sendEmptyMessageDelayed(1, delayMillis);
		if (listener != null) {
			listener.onDismiss();
		}
	}
}
