/*
 * An ImageView that fades with its state: refreshDrawableState picks an alpha from the enabled and
 * pressed flags and invalidates, and draw then renders the view inside a layer at that alpha.
 */
package com.renrevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AlphaImageView extends ImageView{

    private int alpha = 255;

    public AlphaImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {

        canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), alpha, Canvas.ALL_SAVE_FLAG);

        super.draw(canvas);
    }

    @Override
    public void refreshDrawableState() {
         
        if(isEnabled()){
            // Pressed gives (int)(76.5) = 76, about 30% opacity; a disabled view gets (int)(71.4)
            // = 71 below.
            alpha = isPressed() ? (int) (255 * 0.3) : 255;
        }else{
            alpha =(int) (255 * 0.28);
        }


        super.refreshDrawableState();
        invalidate();
    }
}
