/*
 * A LinearLayout used as a dialog's decor that reports configuration changes to one registered
 * listener and, after each size change, records whether the visible frame meets a display cutout
 * so callers can read it through getCutout.
 */
package com.renrevik.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renrevik.util.DisplayUtil;


public class CustomDialogDecor extends LinearLayout
{
    private OnConfigChangedListener listener;
    
    private boolean shouldNotify;
    
    private boolean hasCutout = false;
    
    public CustomDialogDecor(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        
    }
    
    public final void setListener(final OnConfigChangedListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * False until the first size change has run.
     */
    public final boolean getCutout()
    {
        return hasCutout;
    }
    
    @Override
    protected void onConfigurationChanged(final Configuration newConfig)
    {
        // The flag is set and cleared within this call, so the listener, if one is set, hears
        // every configuration change.
        shouldNotify = true;
        
        if (shouldNotify)
        {
            if (listener != null)
            {
                listener.onConfigChanged();
            }
            shouldNotify = false;
        }
    }
    
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        
        Rect visibleFrame = new Rect();
        getContext();
        // DisplayUtil fills visibleFrame, which the cutout check then uses.
        DisplayUtil.getVisibleFrame(this, visibleFrame);
        hasCutout = DisplayUtil.hasDisplayCutout(this, getContext(), visibleFrame);
    }
    
    public interface OnConfigChangedListener
    {
        void onConfigChanged();
    }
}
