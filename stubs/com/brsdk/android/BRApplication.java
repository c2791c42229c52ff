/*
 * Stand-in for the game SDK's application class, which no registry serves: only what the
 * devtool calls. It keeps the application for BRUtils and reads the SDK's settings from the
 * manifest's meta-data.
 */
package com.brsdk.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class BRApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The manifest meta-data named key, else def.
     */
    public Object getSdkConfig(String key, Object def) {
        try {
            Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta != null && meta.containsKey(key) ? meta.get(key) : def;
        } catch (PackageManager.NameNotFoundException e) {
            return def;
        }
    }
}
