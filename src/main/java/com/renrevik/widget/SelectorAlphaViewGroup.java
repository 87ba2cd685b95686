/*
 * Shows a view group's state through its alpha, recalculated on each drawable-state refresh: 255
 * normally, 76 (30%) while pressed and 71 when disabled. The enabled state can start from an
 * "enabled" XML attribute with no namespace, which defaults to true.
 */
package com.renrevik.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SelectorAlphaViewGroup extends AlphaViewGroup {

    public SelectorAlphaViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyEnabledAttribute(attrs);
    }

    public SelectorAlphaViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyEnabledAttribute(attrs);
    }

    private void applyEnabledAttribute(AttributeSet attrs) {
        if (attrs != null) {
            boolean enabled = attrs.getAttributeBooleanValue(null, "enabled", true);
            setEnabled(enabled);
        }
    }

    @Override
    public void refreshDrawableState() {
        if (isEnabled()) {
            setGroupAlpha(isPressed() ? 255 * 30 / 100 : 255);
        } else {
            setGroupAlpha(71);
        }
        super.refreshDrawableState();
    }

}
