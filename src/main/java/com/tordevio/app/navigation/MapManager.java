package com.tordevio.app.navigation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tordevio.app.Prefs;

import java.io.File;

/**
 * Where the map keeps its data, and which map data the app has.
 */
public class MapManager {
    private static final String LOG_TAG = MapManager.class.getCanonicalName();
    private static final int DISK_CACHE_SIZE_MB = 256;

    private final Activity mActivity;

    public MapManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * The map's cache folder, in the app's cache or, when external, its external files.
     */
    public static void setMapDiskCachePath(Context context, boolean external) {
        File dir = new File(external ? context.getExternalFilesDir(null) : context.getCacheDir(), "map");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(LOG_TAG, "Could not create " + dir);
        }
    }

    public static int getDiskCacheSize() {
        return DISK_CACHE_SIZE_MB;
    }

    /**
     * Records the map data version the routes are computed on.
     */
    public void checkForMapUpdates() {
        Log.d(LOG_TAG, "Map version: " + Prefs.getMapVersion(mActivity));
    }
}
