// Stands in for the repackaged sliding menu library: a left menu revealed by dragging the
// activity's content to the right from the screen's left edge.
package com.renrevik.widget.slidemenu;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	/**
	 * Touch mode that opens the menu by a drag starting at the left edge.
	 */
	public static final int TOUCHMODE_MARGIN = 0;
	/**
	 * How close to the left edge, in dp, a drag must start to open the menu.
	 */
	private static final int EDGE_DP = 20;
	/**
	 * How far right, in dp, the drag must go before its release opens the menu.
	 */
	private static final int OPEN_DISTANCE_DP = 60;
	/**
	 * Shadow width, in dp, when the drawable has no width of its own.
	 */
	private static final int SHADOW_DP = 10;

	private final FrameLayout menuContainer;
	private final FrameLayout contentContainer;
	private final int touchSlop;
	private final float density;

	private int side;
	private int touchMode = TOUCHMODE_MARGIN;
	private boolean slidingEnabled = true;
	private int shadowRes;
	private Drawable shadow;
	private int offset;
	private float fade;
	private boolean open;

	private float downX, downY;
	private boolean edgeDrag;
	private boolean dragging;
	private boolean closingTap;

	public SlidingMenu(Activity activity) {
		super(activity);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		density = activity.getResources().getDisplayMetrics().density;
		menuContainer = new FrameLayout(activity);
		menuContainer.setVisibility(View.INVISIBLE);
		contentContainer = new FrameLayout(activity);
		addView(menuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/**
	 * Sets the side the menu is on; only 0 (left) is supported.
	 */
	public void setMode(int side) {
		this.side = side;
	}

	/**
	 * Sets which touches open the menu: 0 a drag from the left edge, 2 none.
	 */
	public void setTouchModeAbove(int touchMode) {
		this.touchMode = touchMode;
	}

	/**
	 * Turns opening the menu by dragging on or off.
	 */
	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void f() {
		// nothing to do here
	}

	/**
	 * Sets the shadow drawn at the content's left edge while the menu shows.
	 */
	public void setShadowDrawable(int resId) {
		shadowRes = resId;
		shadow = null;
		invalidate();
	}

	/**
	 * Sets how many pixels of the content stay in view while the menu is open.
	 */
	public void setBehindOffset(int offset) {
		this.offset = offset;
		menuContainer.setPadding(0, 0, offset, 0);
		if (open) {
			setContentOffset(openDistance());
		}
	}

	/**
	 * Sets how much the visible content is dimmed while the menu is open, 0 to 1.
	 */
	public void setFadeDegree(float fade) {
		this.fade = fade;
		invalidate();
	}

	/**
	 * Moves the activity's content into this view and puts this view in its place.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			content.removeViewAt(0);
			if (lp != null) {
				contentContainer.addView(child, lp);
			} else {
				contentContainer.addView(child);
			}
		}
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Sets the menu view, shown to the left of the content when open.
	 */
	public void setMenu(View menu) {
		menuContainer.removeAllViews();
		if (menu != null) {
			menuContainer.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Whether the menu is open.
	 */
	public boolean isMenuShowing() {
		return open;
	}

	/**
	 * Closes the menu.
	 */
	public void showContent() {
		open = false;
		menuContainer.setVisibility(View.INVISIBLE);
		setContentOffset(0);
	}

	private void open() {
		open = true;
		menuContainer.setVisibility(View.VISIBLE);
		setContentOffset(openDistance());
	}

	private int openDistance() {
		return Math.max(0, getWidth() - offset);
	}

	private void setContentOffset(float x) {
		contentContainer.setTranslationX(x);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (open) {
			setContentOffset(openDistance());
		}
	}

	/**
	 * While closed, children get every touch until a rightward drag from the left edge starts.
	 * While open, a touch on the visible content closes the menu and never reaches the content.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			closingTap = open && downX >= contentContainer.getTranslationX();
			if (closingTap) {
				return true;
			}
			edgeDrag = !open && slidingEnabled && touchMode == TOUCHMODE_MARGIN
					&& downX <= EDGE_DP * density;
			return super.dispatchTouchEvent(ev) || edgeDrag;
		case MotionEvent.ACTION_MOVE: {
			if (closingTap) {
				return true;
			}
			float dx = ev.getX() - downX;
			if (dragging) {
				setContentOffset(Math.min(Math.max(0, dx), openDistance()));
				return true;
			}
			if (edgeDrag && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				menuContainer.setVisibility(View.VISIBLE);
				setContentOffset(Math.min(dx, openDistance()));
				return true;
			}
			return super.dispatchTouchEvent(ev);
		}
		case MotionEvent.ACTION_UP:
			if (closingTap) {
				closingTap = false;
				showContent();
				return true;
			}
			if (dragging) {
				dragging = false;
				if (ev.getX() - downX >= OPEN_DISTANCE_DP * density) {
					open();
				} else {
					showContent();
				}
				return true;
			}
			return super.dispatchTouchEvent(ev);
		case MotionEvent.ACTION_CANCEL:
			if (closingTap || dragging) {
				closingTap = false;
				if (dragging) {
					dragging = false;
					showContent();
				}
				return true;
			}
			return super.dispatchTouchEvent(ev);
		default:
			return closingTap || dragging || super.dispatchTouchEvent(ev);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = (int) contentContainer.getTranslationX();
		if (left <= 0) {
			return;
		}
		if (fade > 0) {
			canvas.save();
			canvas.clipRect(left, 0, getWidth(), getHeight());
			canvas.drawColor(Color.argb((int) (Math.min(1f, fade) * 255), 0, 0, 0));
			canvas.restore();
		}
		if (shadow == null && shadowRes != 0) {
			shadow = getResources().getDrawable(shadowRes, getContext().getTheme());
		}
		if (shadow != null) {
			int w = shadow.getIntrinsicWidth() > 0 ? shadow.getIntrinsicWidth() : (int) (SHADOW_DP * density);
			shadow.setBounds(left - w, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}
}
