/*
 * A LinearLayout for a dialog body that, once enableFixedHeight has been called, caps its height
 * at a fraction of the screen height plus room for the shadow on both edges, measuring again at
 * that height when the content is taller.
 */
package com.renrevik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renrevik.util.DisplayUtil;
import com.renrevik.everyday.R;


public class CustomDialogParentLayout extends LinearLayout
{
    private boolean fixedHeight = false;
    
    private float heightRatio = 0.75f;
    
    private int shadowPadding;
    
    public CustomDialogParentLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        // Shadow elevation in pixels plus 1 dp, truncated: 8 px plus 3 at density 3 gives 11.
        this.shadowPadding = (int)(context.getResources()
            .getDimensionPixelSize(R.dimen.phone_public_dialog_shadow_elevation)
            + 1 * DisplayUtil.getDensity(context));
    }
    
    /**
     * Takes effect from the next measure pass.
     */
    public final void enableFixedHeight()
    {
        this.fixedHeight = true;
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        if (this.fixedHeight)
        {
            int measuredHeight = this.getMeasuredHeight();
            
            int maxHeight = (int)(DisplayUtil.getScreenHeight(
                getContext()) * this.heightRatio);
            
            boolean heightOverflows = measuredHeight > maxHeight + this.shadowPadding * 2;
            if (heightOverflows)
            {
                // Example: a 1920 px screen gives 1440, plus 22 for shadows, so 1600 px of content
                // is remeasured at exactly 1462; the width spec is passed through unchanged.
                super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight + this.shadowPadding * 2,
                    View.MeasureSpec.EXACTLY));
            }
        }
    }
}
