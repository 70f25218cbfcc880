package androidx.core.content;

import android.content.Context;

/**
 * Stand-in for AndroidX Core's ContextCompat: the one member the project calls, on the platform
 * call it wraps.
 */
public final class ContextCompat {
    private ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
