// Stands in for the repackaged pull-to-refresh library's layout: a FrameLayout that starts a
// refresh when its content is pulled down far enough from the top.
package com.renrevik.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PtrClassicFrameLayout extends FrameLayout {
	/**
	 * Downward distance, in dp, a pull must reach before its release starts a refresh.
	 */
	private static final int REFRESH_DISTANCE_DP = 60;

	private PtrHandler handler;
	private Object refreshTimeKey;
	private long lastRefreshTime;
	private boolean refreshing;
	private boolean pulling;
	private float downX, downY;
	private final int touchSlop;
	private final int refreshDistance;

	public PtrClassicFrameLayout(Context context) {
		this(context, null);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
	}

	public void setPtrHandler(PtrHandler handler) {
		this.handler = handler;
	}

	/**
	 * Keeps the object whose last refresh time is tracked.
	 */
	public void setLastUpdateTimeRelateObject(Object key) {
		refreshTimeKey = key;
	}

	/**
	 * Ends the current refresh.
	 */
	public void refreshComplete() {
		refreshing = false;
	}

	public void a() {
		// nothing to do here
	}

	public void e() {
		// nothing to do here
	}

	public void f() {
		// nothing to do here
	}

	public void g() {
		// nothing to do here
	}

	public void h() {
		// nothing to do here
	}

	public void i() {
		// nothing to do here
	}

	public void k() {
		// nothing to do here
	}

	public void m() {
		// nothing to do here
	}

	private boolean canPull() {
		return isEnabled() && !refreshing && handler != null && handler.checkCanDoRefresh();
	}

	/**
	 * Children get every touch until a downward pull starts; they then get a cancel and the rest
	 * of the gesture stays here.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			pulling = false;
			// Keep the gesture even when no child takes it, so a pull can still be seen.
			return super.dispatchTouchEvent(ev) || isEnabled();
		case MotionEvent.ACTION_MOVE: {
			float dy = ev.getY() - downY;
			if (pulling) {
				setContentOffset(Math.max(0, dy) / 2);
				return true;
			}
			if (dy > touchSlop && dy > Math.abs(ev.getX() - downX) && canPull()) {
				pulling = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				setContentOffset(dy / 2);
				return true;
			}
			return super.dispatchTouchEvent(ev);
		}
		case MotionEvent.ACTION_UP:
			if (pulling) {
				pulling = false;
				setContentOffset(0);
				if (ev.getY() - downY >= refreshDistance && canPull()) {
					refreshing = true;
					lastRefreshTime = System.currentTimeMillis();
					handler.onRefreshBegin();
				}
				return true;
			}
			return super.dispatchTouchEvent(ev);
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				setContentOffset(0);
				return true;
			}
			return super.dispatchTouchEvent(ev);
		default:
			return pulling || super.dispatchTouchEvent(ev);
		}
	}

	private void setContentOffset(float offset) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationY(offset);
		}
	}
}
