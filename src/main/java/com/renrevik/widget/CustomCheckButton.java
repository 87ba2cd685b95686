/*
 * A CheckBox whose left compound padding is computed from the width of the button drawable plus a
 * density-scaled gap, so the text starts just past the box.
 */
package com.renrevik.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.renrevik.util.DisplayUtil;

public class CustomCheckButton extends CheckBox
{
    private Drawable buttonDrawable;
    
    public CustomCheckButton(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    public int getCompoundPaddingLeft()
    {
        int finalPadding = 0;
        
        // The layout editor gets a fixed 50 px.
        if (isInEditMode())
        {
            finalPadding = 50;
        }
        else
        {
            finalPadding = 0;
            if (null != buttonDrawable)
            {
                if (buttonDrawable != null)
                {
                    finalPadding += buttonDrawable.getIntrinsicWidth();
                }
            }
            
            // The gap is 8 dp on tablets and 6 dp otherwise; at density 2 that adds 16 or 12 px.
            float density = DisplayUtil.getDensity(getContext());
            
            if (DisplayUtil.isTablet(getContext()))
            {
                finalPadding += (int)(density * 8);
            }
            else
            {
                finalPadding += (int)(density * 6);
            }
        }
        return finalPadding;
    }
    
    @Override
    public void setButtonDrawable(final Drawable d)
    {
        // Kept so getCompoundPaddingLeft can read its intrinsic width.
        buttonDrawable = d;
        super.setButtonDrawable(d);
    }
    
}
