package com.transsion.kolun;

import com.transsion.kolun.util.AndroidHiddenApi;

public class KolunBuild {
    public static final String VERSION_NAME = "Beta 1.0.12";

    public static final int VERSION_INT = 112;

    /**
     * Debuggable when either property equals 1; both default to 0 when unset.
     */
    public static final boolean IS_DEBUGGABLE = AndroidHiddenApi.SystemPropertiesProxy.getInt("ro.debuggable", 0) == 1
            || AndroidHiddenApi.SystemPropertiesProxy.getInt("persist.sys.kolun.debug", 0) == 1;
}
