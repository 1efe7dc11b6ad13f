/*
 * Static helpers for DriveManagerService: they build start and stop intents with the action and
 * extra keys that the service's onStartCommand reads, probe the "draw over other apps" permission
 * with an API 26 fallback, and remember in the activity's private preferences whether the user
 * refused the location permission. canStartDrivewyze combines that stored refusal with a live
 * fine-location check.
 */
package com.tordevio.app.drivewyze;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.PermissionChecker;

public class DrivewyzeHelper {

    static final String LOG_TAG = DrivewyzeHelper.class.getCanonicalName();

    /**
     * These strings must match what DriveManagerService compares against; a start intent whose
     * action matches neither constant is ignored by the service.
     */
    static final String KEY_USE_GPX = "drivewyze.use.gpx";
    static final String KEY_SERVICE_STARTED = "drivewyze.drivemanager.started";
    static final String ACTION_START_DRIVEMANAGER_SERVICE = "action.START_SERVICE";
    static final String ACTION_STOP_DRIVEMANAGER_SERVICE = "action.STOP_SERVICE";

    /**
     * Stored with Activity.getPreferences, whose file is named after the activity class, so only
     * that same activity class sees the value.
     */
    private static final String KEY_USER_REFUSED_PERMISSION = "drivewyze.permissions.refused";

    private static final String[] ANDROID_PERMISSIONS = {ACCESS_FINE_LOCATION};

    static final int RC_REQUEST_DRIVEWYZE_PERMISSIONS = 2000;

    DrivewyzeHelper() {}

    /**
     * stopService matches the service by component and ignores the intent's action, so this
     * destroys the service, and its onDestroy stops and closes the manager.
     */
    public static void stopDrivewyzeServices(final Context context) {
        context.stopService(buildIntentToStopDrivewyze(context));
        Log.i(LOG_TAG, "stopDrivewyzeServices: drivewyze has been stopped.");
    }

    private static Intent buildIntentToStartDrivewyze(final Context context, final boolean useGpx) {
        Intent serviceIntent = new Intent(context, DriveManagerService.class);
        serviceIntent.setAction(ACTION_START_DRIVEMANAGER_SERVICE);
        serviceIntent.putExtra(KEY_USE_GPX, useGpx);
        return serviceIntent;
    }

    private static Intent buildIntentToStopDrivewyze(final Context context) {
        Intent serviceIntent = new Intent(context, DriveManagerService.class);
        serviceIntent.setAction(ACTION_STOP_DRIVEMANAGER_SERVICE);
        return serviceIntent;
    }

    /**
     * Each call reaches onStartCommand; while the manager is already running, the service ignores
     * the repeated start and its GPX flag.
     */
    public static void startDrivewyzeServices(final Context context, final boolean useGpx) {
        context.startService(buildIntentToStartDrivewyze(context, useGpx));
        Log.i(LOG_TAG, "startDrivewyzeServices: Tried to start drivewyze.");
    }

    /**
     * Returns the Settings.canDrawOverlays result, except on exactly API 26 when that result is
     * false.
     */
    static boolean canDrawOverlaysCompat(final Activity context) {
        boolean canDrawOverlays = Settings.canDrawOverlays(context);
        if (canDrawOverlays) return true;

        // Only on API 26, when the settings check says no, adding and removing a zero-size,
        // non-focusable, non-touchable overlay view counts as proof of permission. Any exception
        // during that probe means no permission.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            try {
                // On API level 26, probe the permission by adding an overlay view
                final WindowManager windowManager =
                        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                final WindowManager.LayoutParams layoutParams =
                        new WindowManager.LayoutParams(0, 0,
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                PixelFormat.TRANSPARENT);

                View view = new View(context);
                view.setLayoutParams(layoutParams);
                windowManager.addView(view, layoutParams);
                windowManager.removeView(view);

                canDrawOverlays = true;
                Log.i(LOG_TAG, "canDrawOverlaysCompat: " +
                        "We do have permission to 'Draw over other apps'. ");
                return canDrawOverlays;
            } catch (Exception e) {
                Log.d(LOG_TAG, "canDrawOverlaysCompat: ", e);
            }
            canDrawOverlays = false;
            Log.i(LOG_TAG, "canDrawOverlaysCompat: " +
                    "We do NOT have permission to 'Draw over other apps'. ");
        } else {
            Log.i(LOG_TAG,
                    "canDrawOverlaysCompat: This device is running API level " +
                    Build.VERSION.SDK_INT + " and canDrawOverlays = " + canDrawOverlays + ".");
        }
        return canDrawOverlays;
    }

    /**
     * A stored refusal makes this false even when the permission is granted. With no stored value,
     * the refusal reads as false, so only the live permission check decides.
     */
    static boolean canStartDrivewyze(final Activity context) {
        return !hasUserRefusedDrivewyzePermissions(context) &&
               PermissionChecker.PERMISSION_GRANTED ==
                       PermissionChecker.checkSelfPermission(context, ACCESS_FINE_LOCATION);
    }

    private static boolean hasUserRefusedDrivewyzePermissions(final Activity context) {
        return context.getPreferences(Context.MODE_PRIVATE)
                .getBoolean(KEY_USER_REFUSED_PERMISSION, false);
    }

    /**
     * The value is written asynchronously with apply(), and hasUserRefusedDrivewyzePermissions
     * later reads it back from the same activity's preferences.
     */
    static void saveUserDrivewyzePermissionPreference(final Activity context,
            final boolean hasUserRefused) {
        SharedPreferences sharedPref = context.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(KEY_USER_REFUSED_PERMISSION, hasUserRefused);
        editor.apply();
    }
}
