/*
 * A circular progress indicator drawn as a stroked arc over a full background ring. Attributes set
 * the size, stroke widths, speed, period and up to four colors; onSizeChanged fits the arc's
 * bounds into the view and configures both paints, so it must run before drawing. While running,
 * onDraw computes the arc from the time elapsed since startTime and invalidates itself each frame,
 * changing color once per period; attach, detach and visibility changes restart or clear that
 * timing.
 */
package com.renrevik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.renrevik.everyday.R;
import com.renrevik.everyday.ResourceIds;

import java.util.ArrayList;

public class MaterialProgressBarCycle extends View {

	/**
	 * Preferred diameter in pixels when no attribute sets one.
	 */
	private int diameter = 80;

	/**
	 * Degrees added to every drawn sweep; arcLength ranges from 0 to 360 minus this, so the drawn
	 * arc spans 20 to 360 degrees.
	 */
	private final int arcSpacing = 20;
	private final int rotationPeriodHint = 300;

	private boolean fullBounds = false;
	/**
	 * Milliseconds for one grow and shrink cycle of the arc.
	 */
	private double period = 1000;
	private float arcLength = 0.0f;

	private int strokeWidth = 5;
	private int backStrokeWidth = 5;

	/**
	 * One to four progress colors; the first is always present.
	 */
	private ArrayList<Integer> colors = new ArrayList<Integer>(4);
	private int colorIndex;
	private int colorCount = 0;

	/**
	 * Its alpha byte is 0, so the default ring is transparent.
	 */
	private int backColor = 0xFFFFFF;

	private Paint progressPaint = new Paint();
	private Paint backPaint = new Paint();

	private RectF bounds = new RectF();

	private float rotationSpeed = 270.0f;
	private long lastFrameTime = 0;
	/**
	 * Time the spin counts from; 0 means not started yet.
	 */
	private long startTime = 0;

	private float currentAngle = 0.0f;
	private float targetAngle = 0.0f;

	private boolean running = false;

	public MaterialProgressBarCycle(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs, R.style.material_progressbar_cycle);
	}

	public MaterialProgressBarCycle(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs, defStyle);
	}

	private void applyAttributes(Context context, AttributeSet attrs,
			int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				ResourceIds.Styleable.TextAppearance, 0, defStyle);

		DisplayMetrics displayMetrics = getContext().getResources()
				.getDisplayMetrics();
		// Defaults are converted from dp to pixels first, so the fallbacks match the pixel values
		// the attributes return.
		strokeWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, strokeWidth, displayMetrics);
		backStrokeWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, backStrokeWidth, displayMetrics);

		diameter = (int) a.getDimension(10, diameter);

		fullBounds = a.getBoolean(11, false);

		strokeWidth = (int) a.getDimension(5, strokeWidth);

		backStrokeWidth = (int) a.getDimension(7, backStrokeWidth);

		// The attribute is in turns per second; the 270 degree default is passed as 0.75 and
		// scaled back.
		rotationSpeed = a.getFloat(8, rotationSpeed / 360.0f) * 360.0f;

		period = a.getInt(9, (int) period);

		int color = a.getColor(1, 0x0FF00000);
		colors.add(color);

		// Further colors are added only when set to a nonzero value.
		color = a.getColor(2, 0);
		if (color != 0) {
			colors.add(color);
		}

		color = a.getColor(3, 0);
		if (color != 0) {
			colors.add(color);
		}

		color = a.getColor(4, 0);
		if (color != 0) {
			colors.add(color);
		}

		backColor = a.getColor(6, backColor);

		boolean autoRun = a.getBoolean(0, false);

		if (autoRun) {
			running = true;
			invalidate();
		}

		a.recycle();
	}

	private void beginSpin() {
		if (running) {
			if (startTime == 0) {
				// Starting 200 ms ahead makes onDraw wait before the first frame.
				startTime = System.currentTimeMillis() + 200;
			}
		}
	}

	private void resetSpin() {
		// Zeroed times make the next onDraw or beginSpin start timing afresh.
		lastFrameTime = 0;
		startTime = 0;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		beginSpin();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		resetSpin();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawArc(bounds, 360f, 360f, false, backPaint);

		boolean doDraw = true;
		if (running) {
			if (startTime <= 0) {
				startTime = System.currentTimeMillis();
			}

			long diff = System.currentTimeMillis() - startTime;

			// Before startTime, only the ring is drawn, and a redraw is scheduled for when it is
			// reached.
			if (diff < 0) {
				postInvalidateDelayed(-diff);
				return;
			}

			if (lastFrameTime == 0) {
				lastFrameTime = startTime;
			}

			// Example with period 1000 and speed 270: at diff 750 the base angle is 202.5 and no
			// period has finished.
			currentAngle = ((diff * rotationSpeed) / 1000);

			int rotationCount = (int) (diff / period);
			// Each finished period moves the start a further 340 degrees, so a new cycle's tail
			// begins where the last arc's head ended.
			currentAngle += rotationCount * (360 - arcSpacing);

			// colorCount is 0 until onSizeChanged runs; with one color the paint keeps it.
			if (colorCount > 1) {
				colorIndex = rotationCount;
				colorIndex %= colorCount;
				progressPaint.setColor(colors.get(colorIndex));
			}

			final long timeInPeriod = diff % (int) period;
			// cos(pi * t / period) falls from 1 to -1 across a period, so arcLength grows from 0
			// to 340 at mid period and shrinks back to 0.
			double cosValue = Math.cos(((2 * Math.PI * timeInPeriod) / period)
					/ (double) 2);
			final boolean reverse = (float) cosValue < 0.0f;

			if (reverse) {
				// In the second half cos is negative, so the angle gains 340 times its magnitude
				// and the tail catches up: at diff 750 cos is -0.707, the angle becomes 442.9,
				// arcLength 99.6, and after the modulo the arc starts at -7.1 degrees with a 119.6
				// degree sweep.
				currentAngle -= (360 - arcSpacing) * (float) cosValue;
			}

			arcLength = (360 - arcSpacing) * (1.0f - Math.abs((float) cosValue));

			currentAngle %= 360f;

			lastFrameTime = System.currentTimeMillis();

			canvas.drawArc(bounds, currentAngle - 90, arcLength + arcSpacing,
					false, progressPaint);

		} else {
			if (currentAngle != targetAngle) {
				long now = System.currentTimeMillis();
				float offset = now - lastFrameTime;
				// Math.min keeps the angle from passing targetAngle; an angle already above it
				// snaps to it.
				currentAngle = Math.min(offset / 1000f * rotationSpeed + currentAngle, targetAngle);

				lastFrameTime = System.currentTimeMillis();
			} else {
				// Once at the target, the redraw loop stops.
				doDraw = false;
			}
			canvas.drawArc(bounds, -90, currentAngle, false, progressPaint);
		}

		if (doDraw) {
			invalidate();
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Preferred size is the diameter plus padding, e.g. 80 + 10 + 10 = 100; AT_MOST 60 gives
		// 60, and UNSPECIFIED keeps 100.
		int width = diameter + getPaddingLeft() + getPaddingRight();
		int height = diameter + getPaddingTop() + getPaddingBottom();

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		switch (widthMode) {
		case MeasureSpec.EXACTLY:
			width = widthSize;
			break;
		case MeasureSpec.AT_MOST:
			width = Math.min(width, widthSize);
			break;
		}

		switch (heightMode) {
		case MeasureSpec.EXACTLY:
			height = heightSize;
			break;
		case MeasureSpec.AT_MOST:
			height = Math.min(height, heightSize);
			break;
		}

		// An exact height is kept as given, whatever the width mode.
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();

		if (!fullBounds) {
			// Without fullBounds the arc gets a centred square no wider than the space or 2 ×
			// diameter − 2 × stroke: a 200 px square view with diameter 80 and stroke 10 gets a
			// side of 140 at offset 30, and bounds from 40 to 160.
			int minSize = Math.min(w - paddingLeft - paddingRight, h
					- paddingBottom - paddingTop);
			int fixedSize = 2 * diameter - strokeWidth * 2;
			minSize = Math.min(minSize, fixedSize);

			int wOffset = paddingLeft + (w - paddingLeft - paddingRight - minSize)
					/ 2;
			int hOffset = paddingTop + (h - paddingTop - paddingBottom - minSize)
					/ 2;

			bounds = new RectF(wOffset + strokeWidth, hOffset + strokeWidth,
					wOffset + minSize - strokeWidth, hOffset + minSize - strokeWidth);
		} else {
			bounds = new RectF(paddingLeft + strokeWidth, paddingTop
					+ strokeWidth, w - paddingRight - strokeWidth, h - paddingBottom
					- strokeWidth);
		}

		colorIndex = 0;
		// Color count and paints are set up here, so onDraw relies on a size change having
		// happened.
		colorCount = colors.size();

		progressPaint.setColor(colors.get(colorIndex));
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);

		backPaint.setColor(backColor);
		backPaint.setAntiAlias(true);
		backPaint.setStyle(Paint.Style.STROKE);
		backPaint.setStrokeWidth(backStrokeWidth);

		invalidate();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == VISIBLE) {
			beginSpin();
		} else {
			resetSpin();
		}
	}

	@Override
	public void setVisibility(int v) {
		// Only a real change restarts or clears the timing.
		if (v != getVisibility()) {
			if (v == VISIBLE) {
				beginSpin();
			} else {
				resetSpin();
			}
			super.setVisibility(v);
		}
	}

	/**
	 * Parcelable snapshot of the wheel; the constructor reads fields in exactly the order
	 * writeToParcel writes them, so any change must update both.
	 */
	static class WheelSavedState extends BaseSavedState {

		public static final Parcelable.Creator<WheelSavedState> CREATOR = new Creator<MaterialProgressBarCycle.WheelSavedState>() {
			public WheelSavedState createFromParcel(Parcel in) {
				return new WheelSavedState(in);
			}

			public WheelSavedState[] newArray(int size) {
				return new WheelSavedState[size];
			}
		};

		float angle;
		float speed;
		boolean isRunning;
		float arcLength;
		int colorIndex;
		int[] colors;
		int strokeWidth;
		int backStrokeWidth;
		int backColor;

		private WheelSavedState(Parcel in) {
			super(in);
			this.angle = in.readFloat();
			this.speed = in.readFloat();
			this.isRunning = in.readByte() != 0;
			this.arcLength = in.readFloat();
			this.colorIndex = in.readInt();
			if (colors == null) {
				// colors is null at this point, so reading goes into a 4-element array;
				// Parcel.readIntArray throws when the written length differs, which is caught and
				// logged.
				colors = new int[4];
			}
			try {
				in.readIntArray(colors);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.strokeWidth = in.readInt();
			this.backStrokeWidth = in.readInt();
			this.backColor = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeFloat(this.angle);
			out.writeFloat(this.speed);
			out.writeByte((byte) (this.isRunning ? 1 : 0));
			out.writeFloat(this.arcLength);
			out.writeInt(this.colorIndex);
			out.writeIntArray(this.colors);
			out.writeInt(strokeWidth);
			out.writeInt(backStrokeWidth);
			out.writeInt(backColor);
		}

	}
}
