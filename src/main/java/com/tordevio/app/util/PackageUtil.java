/*
 * Tells whether Chrome or Google Maps is installed by looking up its package name in the
 * PackageManager.
 */
package com.tordevio.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {
    public static boolean isChromeInstalled(Context context) {
        return isInstalled(context, "com.android.chrome");
    }

    public static boolean isGoogleMapsInstalled(Context context) {
        return isInstalled(context, "com.google.android.apps.maps");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that case returns false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
