/*
 * Switch subclass that recolours itself whenever its checked state is set. setChecked passes the
 * value to the base class, then changeColor multiplies the thumb and track drawables by green or
 * red.
 */
package com.elriLin.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Switch;

public class CustomSwitch extends Switch {
    public CustomSwitch(Context context) {
        super(context);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        changeColor(checked);
    }

    private void changeColor(boolean checked) {
        // Tint thumb and track: green when checked, red otherwise
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                int thumbColor, trackColor;
                if (checked) {
                    thumbColor = Color.argb(255, 21, 142, 37);
                    trackColor = Color.argb(255, 21, 142, 37);
                } else {
                    thumbColor = Color.argb(255, 255, 0, 0);
                    // Alpha 235 draws the unchecked track slightly translucent.
                    trackColor = Color.argb(235, 255, 0, 0);
                }

                // A null thumb drawable throws before the track is tinted, and the exception is
                // only logged.
                try {
                    getThumbDrawable().setColorFilter(thumbColor, PorterDuff.Mode.MULTIPLY);
                    getTrackDrawable().setColorFilter(trackColor, PorterDuff.Mode.MULTIPLY);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

        }
    }
}
