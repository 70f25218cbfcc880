package com.transsion.kolun.util;

import android.util.Log;

/**
 * The library's log: android.util.Log under the caller's tag. The forms with a boolean first
 * write only when it is true.
 */
public final class KolunLog {
    private KolunLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void v(boolean enable, String tag, String msg) {
        if (enable) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(boolean enable, String tag, String msg) {
        if (enable) Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void w(boolean enable, String tag, String msg) {
        if (enable) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
