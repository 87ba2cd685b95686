/*
 * A FrameLayout whose children are faded by one group alpha: setGroupAlpha stores a 0 to 255 value
 * and invalidates, and drawChild draws each child through its own layer at that alpha.
 */
package com.renrevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AlphaViewGroup extends FrameLayout {
	private int alpha = 255;

	public AlphaViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public AlphaViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public final void setGroupAlpha(int alpha) {
		this.alpha = alpha;
		invalidate();
	}
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean rtnVal;
		// At 255 the layer is skipped, since full opacity would change nothing.
		if (255 != alpha) {
			int saveCount = canvas.saveLayerAlpha(child.getLeft(), child.getTop(),
					child.getRight(), child.getBottom(), alpha,
					Canvas.ALL_SAVE_FLAG);
			rtnVal = super.drawChild(canvas, child, drawingTime);
			// Restoring here keeps the next child from drawing into this child's layer.
			canvas.restoreToCount(saveCount);
		} else {
			rtnVal = super.drawChild(canvas, child, drawingTime);
		}

		return rtnVal;
	}
}
