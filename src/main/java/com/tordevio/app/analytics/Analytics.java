package com.tordevio.app.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Records what the driver does, and the exceptions the app recovers from, in the log.
 */
public class Analytics {
    private static final String LOG_TAG = Analytics.class.getCanonicalName();

    public enum PayrollEvent {
        PAYROLL_LIST_DETAIL,
        PAYROLL_DETAIL_DETAIL
    }

    public enum ScreenEvent {
        SCREEN_ACTION
    }

    public enum WebEvent {
        WEB_PRINT
    }

    public static void logEvent(Enum<?> event) {
        Log.i(LOG_TAG, "event " + event.name());
    }

    public static void logEvent(Enum<?> event, Map<String, ?> properties) {
        Log.i(LOG_TAG, "event " + event.name() + " " + properties);
    }

    public static void logException(Exception e) {
        Log.w(LOG_TAG, "exception", e);
    }
}
