/*
 * Eases animation progress with a cubic curve that rises past 1 before settling back at 1.
 */
package com.transsion.widgetslib.widget.shadow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

/**
 * Back-out easing: overshoots past the end value and settles back.
 */
public class BackOutInterpolator implements Interpolator {

    public BackOutInterpolator() {
    }

    public BackOutInterpolator(Context context, AttributeSet attrs) {
    }

    @Override
    public float getInterpolation(float x) {
        // Shifting x to x - 1 pins both ends, so 0 maps to 0 and 1 maps to 1, while 0.5 gives
        // about 1.088.
        x -= 1.0f;
        return x * x *
                ((1.70158f + 1) * x + 1.70158f) + 1.0f;
    }

}
