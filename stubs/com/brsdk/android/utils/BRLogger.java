/*
 * Stand-in for the game SDK's logger, which no registry serves: writes to android.util.Log.
 */
package com.brsdk.android.utils;

import android.text.TextUtils;
import android.util.Log;

public final class BRLogger {
    private static final String TAG = "BRSDK";

    private BRLogger() {
    }

    /**
     * The text is a format only when args are given: payload text alone may hold '%'.
     */
    public static void d(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void w(Throwable t, Object... message) {
        Log.w(TAG, TextUtils.join(" ", message), t);
    }
}
