package com.loopeer.shadow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ShadowView library (not served by any registry): a FrameLayout drawn as a
 * rounded white card, inset by its shadow margin.
 */
public class ShadowView extends FrameLayout {

    private final GradientDrawable card = new GradientDrawable();

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        card.setColor(Color.WHITE);
        setBackground(card);
    }

    /** Radii of the top-left, top-right, bottom-right and bottom-left corners. */
    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        card.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        invalidate();
    }

    public void setShadowMargin(int left, int top, int right, int bottom) {
        // This only pads the content. The library's ShadowView also draws a shadow in this margin.
        setPadding(left, top, right, bottom);
    }
}
