/*
 * Draws a thin horizontal progress bar: a background color, plus either a bar whose length follows
 * progress against max, or, while indeterminate with zero progress, a block sweeping from left to
 * right. Colors, mode and sweep duration are read once from styled attributes in the constructor.
 * SweepState times the sweep: onDraw starts a run, advances it from the elapsed time and
 * invalidates itself on every frame. Becoming hidden, being detached or leaving indeterminate mode
 * clears the running flag, so the next draw restarts the sweep from the left.
 */
package com.renrevik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.renrevik.everyday.R;
import com.renrevik.everyday.ResourceIds;

public class MaterialProgressBarHorizontal extends View {
    private int max = 100;
    private int min = 0;

    private Paint paint = new Paint();

    private int progress = 0;
    /**
     * Bar height in dp; the constructor converts it into the view's minimum height, for example
     * 6px at density 2.
     */
    private int barHeight = 3;
    private int backgroundColor = 0xffb3e1fa;
    private boolean indeterminate = true;
    private int duration = 1333;

    SweepState sweep = new SweepState();

    private void stopIfHidden(int visibility) {
        if (!indeterminate || visibility != VISIBLE) {
            if (sweep != null)
                sweep.running = false;
        }
    }

    /* ***************************************
     * Life Cycle
     * ***************************************/
    public MaterialProgressBarHorizontal(Context context) {
        this(context, null);
    }

    public MaterialProgressBarHorizontal(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.material_progressbar_horizontal);
    }

    public MaterialProgressBarHorizontal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Styled values by index: 0 is indeterminate, 1 the background color, 2 the progress
        // color, 3 the sweep duration in milliseconds.
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ColorStateListItem, 0, defStyle);
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barHeight, getResources().getDisplayMetrics()));
        backgroundColor = array.getColor(1, backgroundColor);
        indeterminate = array.getBoolean(0, indeterminate);
        duration = array.getInt(3, duration);
        int progressColor = array.getColor(2, 0xff0ea7fa);
        // fixed values apply where the style sets none
        if (!array.hasValue(1)) backgroundColor = 0xffb3e1fa;
        if (!array.hasValue(0)) indeterminate = true;
        // When the style sets no duration it becomes 1200 ms, not the field's initial 1333.
        if (!array.hasValue(3)) duration = 1200;
        paint.setColor(progressColor);
        setBackgroundColor(backgroundColor);
        array.recycle();
    }

    public final void stopIndeterminate() {
        indeterminate = false;

        invalidate();
    }

    public final void setMax(int max) {
        this.max = max;
    }

    public final void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public final void setProgressColor(int progressColor) {
        paint.setColor(progressColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        stopIfHidden(getVisibility());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopIfHidden(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);
        if (indeterminate) {
            if (this.progress  == 0) {
                if (sweep.running) {
                    // Elapsed time over duration, squared, so the sweep starts slowly and speeds
                    // up. At 600 ms of 1200 the value is 0.5, squared to 0.25. Once it reaches 1
                    // the run stops, and the next frame starts a new one.
                    sweep.progress = (float) (System.currentTimeMillis() - sweep.startTime) / this.duration;
                    sweep.progress = sweep.progress * sweep.progress;
                    if (sweep.progress >= 1) {
                        sweep.running = false;
                    }
                } else {
                    sweep.progress = 0;
                    sweep.startTime = System.currentTimeMillis();
                    sweep.running = true;
                }

                // The block is sweepRatio times the width and travels 1 + sweepRatio widths. With
                // width 1000 it is 400px wide: at 0 its left edge is at -400, at 0.25 it is at
                // -50, and at 1 it is at 1000, just past the right edge.
                int pos = (int) ((getWidth() * (1 + sweep.sweepRatio)) * sweep.progress - getWidth() * sweep.sweepRatio);
                canvas.drawRect(pos, 0, (int) (pos + getWidth() * sweep.sweepRatio), getHeight(), paint);
                // Redraws on every frame for as long as the sweep is shown.
                invalidate();
                return;
            } else {
                sweep.running = false;
            }
        }
        int current = this.progress;
        // Out-of-range progress is clamped into the stored field. For example, with max 100 a
        // progress of 150 is drawn as 100, which fills the full width when min is 0.
        if (current > max)
            this.progress = max;

        if (current < min)
            this.progress = min;
        int progressMax = max - min;
        canvas.drawRect(0, 0, (int) (this.progress / (double) progressMax * getWidth()), getHeight(), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // EXACTLY uses the given height, and AT_MOST uses the minimum height instead of the
        // offered limit. UNSPECIFIED keeps whatever the base measurement set.
        if (measureSpecMode == MeasureSpec.EXACTLY) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), size);
        } else if (measureSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(getMeasuredWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        stopIfHidden(visibility);
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        // Only stores the color; onDraw paints it with drawColor instead of setting a view
        // background.
        backgroundColor = bgColor;
    }

    @Override
    public void setVisibility(int v) {
        // Only a real change is passed on, and a change to anything but VISIBLE stops the sweep.
        if (getVisibility() != v) {
            super.setVisibility(v);
            stopIfHidden(v);
        }
    }

    final class SweepState {
        long startTime = 0;
        float progress;
        float sweepRatio = 0.4f;
        boolean running = false;

    }


}
