/*
 * Builds the splash view in code: a white frame holding a vertical column of the ad image over a
 * 100dp logo strip, with a skip label laid over the top-right corner. The image, skip label and
 * logo image are exposed through getters so presenters can attach clicks and content.
 */
package com.s2s.splash.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SplashLayout extends FrameLayout {
	private ImageView adImage;
	private TextView skipButton;
	private ImageView logoImage;
	private LinearLayout logoContainer;
	private LinearLayout rootLayout;

	public SplashLayout(Context context) {
		super(context);
		init();
	}

	public SplashLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		this.setBackgroundColor(Color.WHITE);
		// 根布局
		LayoutParams lpRootLayout = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout = new LinearLayout(getContext());
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(lpRootLayout);

		// Height 0 with weight 1 gives the image all the height the logo strip leaves. On a 1920px
		// screen at density 3.0, the strip takes 300px and the image 1620px.
		LinearLayout.LayoutParams lpadImage = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		lpadImage.weight = 1f;
		adImage = new ImageView(getContext());
		adImage.setLayoutParams(lpadImage);
		// FIT_XY stretches the picture to fill its slot and ignores the picture's aspect ratio.
		adImage.setScaleType(ScaleType.FIT_XY);
		rootLayout.addView(adImage);

		// logo view;
		LinearLayout.LayoutParams lplogoContainer = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (getResources()
						.getDisplayMetrics().density * 100 + 0.5f));
		// The strip height is 100dp rounded to the nearest pixel: density 2.625 gives 262.5 + 0.5,
		// so 263px.
		logoContainer = new LinearLayout(getContext());
		logoContainer.setOrientation(LinearLayout.VERTICAL);
		logoContainer.setLayoutParams(lplogoContainer);
		logoContainer.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams lplogoImage = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		logoImage = new ImageView(getContext());
		logoImage.setLayoutParams(lplogoImage);
		logoContainer.addView(logoImage);

		rootLayout.addView(logoContainer);

		// The column is added before the skip label so that the label draws above the image.
		addView(rootLayout);

		// 跳过按钮
		int spacingPx = (int) (getResources().getDisplayMetrics().density * 8 + 0.5f);
		// The label sits 8dp in from the top and right edges.
		LayoutParams lpSkipButton = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpSkipButton.gravity = Gravity.TOP | Gravity.RIGHT;
		lpSkipButton.topMargin = spacingPx;
		lpSkipButton.rightMargin = spacingPx;
		skipButton = new TextView(getContext());
		skipButton.setText("跳过");
		// spacingPx is reused as 15dp of horizontal padding, with half that vertically. At density
		// 3.0 that is 45px and 22px.
		spacingPx = (int) (getResources().getDisplayMetrics().density * 15 + 0.5f);
		skipButton.setPadding(spacingPx, spacingPx / 2, spacingPx, spacingPx / 2);
		skipButton.setLayoutParams(lpSkipButton);
		// The label starts hidden and takes no space; it appears only if a caller makes it
		// visible.
		skipButton.setVisibility(View.GONE);
		addView(skipButton);
	}

	public ImageView getAdImage() {
		return adImage;
	}

	public TextView getSkipButton() {
		return skipButton;
	}

	/**
	 * This image stays empty until a caller sets an image on it.
	 */
	public ImageView getLogoImage() {
		return logoImage;
	}

}
