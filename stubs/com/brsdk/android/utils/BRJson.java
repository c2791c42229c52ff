/*
 * Stand-in for the game SDK's JSON helper, which no registry serves: hands on to Gson.
 */
package com.brsdk.android.utils;

import com.google.gson.Gson;

public final class BRJson {
    private static final Gson GSON = new Gson();

    private BRJson() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
