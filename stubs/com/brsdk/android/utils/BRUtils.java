/*
 * Stand-in for the game SDK's utilities, which no registry serves: only what the devtool calls.
 */
package com.brsdk.android.utils;

import android.content.Context;
import android.widget.Toast;

import com.brsdk.android.BRApplication;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class BRUtils {

    private BRUtils() {
    }

    /**
     * null, or an empty text, collection, map or array.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) return true;
        if (value instanceof CharSequence) return ((CharSequence) value).length() == 0;
        if (value instanceof Collection) return ((Collection<?>) value).isEmpty();
        if (value instanceof Map) return ((Map<?, ?>) value).isEmpty();
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static String fmtNull(String value) {
        return value == null ? "" : value;
    }

    public static void shortToast(String text) {
        Toast.makeText(BRApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static String getAppName() {
        Context context = BRApplication.getContext();
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * A task whose failure is logged, not thrown.
     */
    public abstract static class Worker implements Runnable {
        @Override
        public void run() {
            try {
                onRunning();
            } catch (Throwable t) {
                BRLogger.w(t);
            }
        }

        protected abstract void onRunning();
    }
}
