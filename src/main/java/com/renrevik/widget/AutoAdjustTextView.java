/*
 * A TextView that shrinks its text until it fits in at most maxLines lines, and can draw a small
 * red dot beside the first line. The size set in XML or through setTextSize is kept in
 * originalTextSize; each onMeasure restores it, measures, and if the text wraps past the limit,
 * binary searches smaller sizes with repeated measures. onDraw reads the resulting layout to place
 * the dot.
 */
package com.renrevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoAdjustTextView extends TextView {

    private static final float HARDCODED_DEAFULT_MIN_SIZE = 2f;
    private static final Paint dotPaint;
    /**
     * Gap in pixels between the upper and lower bounds at which the size search stops.
     */
    private final float baseFactor = HARDCODED_DEAFULT_MIN_SIZE;
    private float originalTextSize;
    private int maxLines = 2;
    private boolean showDot;
    private Rect textBounds = new Rect();

    static {
        dotPaint = new Paint();
        dotPaint.setColor(Color.RED);
        dotPaint.setAntiAlias(true);
    }

    public AutoAdjustTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public AutoAdjustTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private int dpToPx(final float dpValue) {
        final float scale = this.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            originalTextSize = getTextSize();
            // Read from an attribute named MaxLine with no namespace; a limit of 0 or less turns
            // shrinking off.
            maxLines = attrs.getAttributeIntValue(null, "MaxLine", maxLines);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showDot) {
            Layout layout = getLayout();
            String text = layout.getText().toString();
            if (null == text || text.length() == 0)
                return;
            int lineCount = getLayout().getLineCount();
            if (lineCount > 0) {
                int end = layout.getLineEnd(0);
                int lineStart = layout.getLineStart(0);
                text = text.substring(lineStart, end);
                getPaint().getTextBounds(text, 0, text.length(), textBounds);

                canvas.save();
                canvas.translate(getScrollX(), getScrollY());
                // The dot sits 0.8 dp right of where the centred first line ends, and its centre
                // is at the top edge of the text block when the lines are centred vertically.
                int dotX = (getWidth() + textBounds.width()) / 2 + dpToPx(0.8f);
                int dotY = (getHeight() - lineCount * textBounds.height()) / 2;
                canvas.drawCircle(dotX, dotY, dpToPx(2.5f), dotPaint);
                canvas.restore();
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Each pass starts from the unshrunk size, so a wider measure spec can grow the text back.
        if (originalTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float size = 0;
        final float measuredSize = getTextSize();
        float high = measuredSize, low = 0;

        if (maxLines > 0 && getLineCount() > maxLines && getMeasuredWidth() > 0) {

            // Example: with 30 px text, high 30 and low 0, it tries 15, then 22.5 or 7.5, and so
            // on, stopping after four tries once the gap is 1.875 px.
            while ((high - low) > baseFactor) {
                size = (high + low) / 2;
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                if (getLineCount() > maxLines) {
                    high = size;
                } else {
                    low = size;
                }

            }

            float finalSize = low;
            // low stays 0 only when every tried size still wrapped too far; then the original size
            // is kept.
            if (finalSize < 1f) {
                finalSize = measuredSize;
            }
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);

            // When the last try set low, the view is already measured at that size and the extra
            // pass is skipped.
            if (size != finalSize) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    public void setTextSize(final int unit, final float size) {
        super.setTextSize(unit, size);

        originalTextSize = getTextSize();
    }
}
