/*
 * A RadioButton that keeps a small left padding, reports zero for its other paddings, and shrinks
 * its text to fit maxLines. The constructor derives defaultPaddingLeft and setPadding clamps any
 * left padding to it; getCompoundPaddingLeft adds the button drawable's width to a padding found
 * through a reflective call to View's isPaddingResolved. onMeasure restores the original size and
 * then binary searches smaller text sizes while the text wraps too far.
 */
package com.renrevik.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;

import com.renrevik.util.DisplayUtil;

import java.lang.reflect.Method;

public class CustomRadioButton extends RadioButton
{
    /**
     * Looked up once and shared by all instances.
     */
    private static Method paddingResolvedMethod;
    
    /**
     * The size search stops when its bounds are within 2 px.
     */
    private final float baseFactor = 2f;
    
    private final int defaultPaddingLeft;
    
    private Drawable buttonDrawable;
    
    private int maxLines = 2;
    
    private float originalTextSize;
    
    public CustomRadioButton(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        
        
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            setBackgroundResource(0);
        }
        
        if (null != attrs)
        {
            originalTextSize = getTextSize();
            
            // MaxLine is read with no namespace; without it the limit stays 2.
            maxLines = attrs.getAttributeIntValue(null, "MaxLine", maxLines);
        }
        
        int paddingSize = 6;
        if (DisplayUtil.isTablet(context))
        {
            paddingSize = 8;
        }
        // 6 dp on phones, 8 dp on tablets; at density 3 this is 18 or 24 px.
        defaultPaddingLeft = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            paddingSize,
            getResources().getDisplayMetrics());
        if (0 == getPaddingLeft() || getPaddingLeft() > defaultPaddingLeft)
        {
            // This also zeroes the top, right and bottom padding.
            setPadding(defaultPaddingLeft, 0, 0, 0);
        }
    }
    
    private int getResolvedPaddingLeft()
    {
        int finalPadding = 0;
        try
        {
            if (null == paddingResolvedMethod)
            {
                paddingResolvedMethod = View.class.getDeclaredMethod("isPaddingResolved");
                paddingResolvedMethod.setAccessible(true);
            }
            
            Object ret = paddingResolvedMethod.invoke(this);
            // Until padding is resolved, or if the call gives no true value, the default is used
            // rather than getPaddingLeft; any reflection failure falls back to it as well.
            if (null == ret || !((Boolean)ret).booleanValue())
            {
                finalPadding = defaultPaddingLeft;
            }
            else
            {
                finalPadding = getPaddingLeft();
            }
        }
        catch (Exception ex)
        {
            finalPadding = defaultPaddingLeft;
        }
        
        return finalPadding;
    }
    
    
    /**
     * Vertical and right compound padding and the top and bottom padding all report 0, whatever
     * was set.
     */
    @SuppressWarnings("unused")
    @Override
    public int getCompoundPaddingBottom()
    {
        return 0;
    }
    
    @SuppressWarnings("unused")
    @Override
    public int getCompoundPaddingLeft()
    {
        // Text starts after the padding and the drawable; with no drawable only the padding
        // counts.
        return getResolvedPaddingLeft() + (buttonDrawable == null ? 0 : buttonDrawable.getIntrinsicWidth());
    }
    
    @SuppressWarnings("unused")
    @Override
    public int getCompoundPaddingRight()
    {
        return 0;
    }
    
    @SuppressWarnings("unused")
    @Override
    public int getCompoundPaddingTop()
    {
        return 0;
    }
    
    @SuppressWarnings("unused")
    @Override
    public int getPaddingBottom()
    {
        return 0;
    }
    
    @SuppressWarnings("unused")
    @Override
    public int getPaddingTop()
    {
        return 0;
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        
        if (originalTextSize > 0)
        {
            // Reset to the unshrunk size first, so a wider spec can let the text grow back.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        float size = 0;
        final float measuredSize = getTextSize();
        float high = measuredSize, low = 0;
        
        if (maxLines > 0 && getLineCount() > maxLines && getMeasuredWidth() > 0)
        {
            
            // Each try halves the interval: a size that still wraps past maxLines becomes the new
            // high, one that fits becomes the new low.
            while ((high - low) > baseFactor)
            {
                size = (high + low) / 2;
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                
                if (getLineCount() > maxLines)
                {
                    high = size;
                }
                else
                {
                    low = size;
                }
                
            }
            
            float finalSize = low;
            
            // low is only 0 when no tried size fit; the original measured size is then kept.
            if (finalSize < 1f)
            {
                finalSize = measuredSize;
            }
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
            
            // If the last try already set low, the current measure is at finalSize and is reused.
            if (size != finalSize)
            {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
    
    @Override
    public void setButtonDrawable(final Drawable d)
    {
        buttonDrawable = d;
        super.setButtonDrawable(d);
    }
    
    @Override
    @SuppressWarnings("unused")
    public void setPadding(final int left, final int top, final int right, final int bottom)
    {
        // With an 18 px default, a left of 0 or 30 becomes 18, while 10 stays 10.
        super.setPadding(0 == left || left > defaultPaddingLeft ? defaultPaddingLeft : left,
            top,
            right,
            bottom);
    }
    
    @Override
    public void setTextSize(final int unit, final float size)
    {
        super.setTextSize(unit, size);
        
        // Keeps the requested size, in pixels, as the base every measure pass starts from.
        originalTextSize = getTextSize();
    }
    
}
