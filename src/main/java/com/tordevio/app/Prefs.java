/*
 * Keeps the stored identity and the dashboard alert cards as Gson JSON strings in one private
 * SharedPreferences file. Readers turn an absent key into null. Writers use apply, which updates
 * the in-memory values at once and writes to disk in the background, so a read right after a write
 * in the same process sees the new value.
 */
package com.tordevio.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.util.DashboardItem;

import java.util.List;

/**
 * The app's own preferences: the stored identity and the dashboard's alert cards, as JSON.
 */
public class Prefs {
    private static final String PREFS_NAME = "app_prefs";
    private static final String PREF_IDENTITY = "identity";
    private static final String PREF_DASHBOARD_ALERTS = "dashboard_alerts";
    private static final String PREF_MAP_VERSION = "map_version";
    private static final String MAP_VERSION = "1";
    /**
     * One shared Gson instance; Gson is thread-safe for this use.
     */
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Authentication getIdentity(Context context) {
        String json = prefs(context).getString(PREF_IDENTITY, null);
        return json == null ? null : GSON.fromJson(json, Authentication.class);
    }

    public static void putIdentity(Context context, Authentication identity) {
        // A null identity stores null, which SharedPreferences treats as removing the key, so
        // getIdentity then returns null.
        prefs(context).edit().putString(PREF_IDENTITY, identity == null ? null : GSON.toJson(identity)).apply();
    }

    public static boolean hasDashboardAlerts(Context context) {
        // True even for a stored empty list; only setDashboardAlerts(null) or clear removes the
        // key.
        return prefs(context).contains(PREF_DASHBOARD_ALERTS);
    }

    public static List<DashboardItem> getDashboardAlerts(Context context) {
        String json = prefs(context).getString(PREF_DASHBOARD_ALERTS, null);
        // The TypeToken keeps the element type, so Gson builds DashboardItem objects rather than
        // maps.
        return json == null ? null : GSON.fromJson(json, new TypeToken<List<DashboardItem>>() {}.getType());
    }

    /**
     * Null removes the alerts.
     */
    public static void setDashboardAlerts(Context context, List<DashboardItem> alerts) {
        if (alerts == null) {
            prefs(context).edit().remove(PREF_DASHBOARD_ALERTS).apply();
        } else {
            prefs(context).edit().putString(PREF_DASHBOARD_ALERTS, GSON.toJson(alerts)).apply();
        }
    }

    /**
     * The version of the map data routes are computed on.
     */
    public static String getMapVersion(Context context) {
        // Falls back to MAP_VERSION when the key is absent, including after clear().
        return prefs(context).getString(PREF_MAP_VERSION, MAP_VERSION);
    }

    public static void clear(Context context) {
        // Removes the identity, the alerts and the map version together.
        prefs(context).edit().clear().apply();
    }
}
