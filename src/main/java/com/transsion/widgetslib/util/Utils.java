package com.transsion.widgetslib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.format.DateFormat;

import java.lang.reflect.Method;

public class Utils {
    /** The OS flavours whose platform colours the widgets know; an unknown one takes the first. */
    public static final String[] mOsType = {"hios", "xos", "itel"};

    /** System property that names the OS flavour. */
    private static final String OS_TYPE_PROPERTY = "ro.os.type";

    /** Settings.Secure "navigation_mode" value for gesture navigation. */
    private static final int NAV_BAR_MODE_GESTURAL = 2;

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static boolean isGestureNavigationBarOn(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0) == NAV_BAR_MODE_GESTURAL;
    }

    /** The drawable drawn into a size x size bitmap. */
    public static Bitmap compressBitmap(Context context, Drawable drawable, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The OS flavour from its system property, or "" where it is not set. */
    public static String getOsType() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, OS_TYPE_PROPERTY, "");
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
