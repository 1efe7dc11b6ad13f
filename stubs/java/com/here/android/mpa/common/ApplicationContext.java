/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.common;

import android.content.Context;

/**
 * The app's context and its map credentials; the stand-in keeps the context for loading images
 * and reading the device's location.
 */
public class ApplicationContext {
    static Context sContext;

    public ApplicationContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public void setAppIdCode(String appId, String appCode) {
    }

    public void setLicenseKey(String licenseKey) {
    }

    public void setSdkVersionInCrashStack(boolean enabled) {
    }

    public void setDiskCacheSize(int size) {
    }
}
