/*
 * Static helpers that write driver events, with optional property maps, and recovered exceptions
 * to the Android log under one tag. The enums group the event names by feature, and any enum value
 * can be passed because the methods take Enum<?>.
 */
package com.tordevio.app.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Records what the driver does, and the exceptions the app recovers from, in the log.
 */
public class Analytics {
    /**
     * The tag shared by every log line; getCanonicalName gives the fully qualified class name.
     */
    private static final String LOG_TAG = Analytics.class.getCanonicalName();

    public enum TripPlannerEvent {
        LOAD_LOCATION_TRACKING_STARTED,
        LOAD_LOCATION_TRACKING_STOPPED,
        POI_CALL,
        POI_NAVIGATE,
        TP_OVERVIEW_BAR_CLICKED,
        TP_STATE_TOGGLE_CLICKED,
        TP_MAP_SPACER_CLICKED,
        TP_DETAILS_SPACER_CLICKED,
        CANCEL_MOVE_PIN,
        TP_ROUTE_ERROR,
        ADD_STOP_POI,
        TP_SHOW_POI_DETAILS,
        TP_SHOW_HOS_OPTIONS,
        RESET_MOVE_PIN,
        ACCEPT_RECOMMENDATION,
        IGNORE_RECOMMENDATION,
        SHOW_RECOMMENDATION_PROMPT,
        INFO_WINDOW_AVOID_MANEUVER,
        INFO_WINDOW_IGNORE_MANEUVER,
        INFO_WINDOW_STREET_VIEW,
        TP_SHOW_SEARCH_OPTIONS,
        MOVE_PIN,
        SAVE_PIN,
        ADD_STOP_LONG_PRESS,
        ADD_VIA_LONG_PRESS
    }

    public enum LoadsEvent {
        STOP_LAUNCH_NAVIGATION,
        UPDATE_LOADS_RECEIVED
    }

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

    /**
     * The map is appended through its toString, so a null map prints as "null", while a null event
     * throws on name().
     */
    public static void logEvent(Enum<?> event, Map<String, ?> properties) {
        Log.i(LOG_TAG, "event " + event.name() + " " + properties);
    }

    /**
     * Logged at warning level with the stack trace attached; nothing is rethrown to the caller.
     */
    public static void logException(Exception e) {
        Log.w(LOG_TAG, "exception", e);
    }
}
