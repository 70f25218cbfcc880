package io.github.inflationx.calligraphy3;

import android.graphics.Typeface;

/**
 * Stand-in for Calligraphy's HasTypeface: a view that takes the typeface a font setting gives it.
 */
public interface HasTypeface {
    void setTypeface(Typeface typeface);
}
