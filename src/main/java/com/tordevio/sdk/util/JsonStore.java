/*
 * Keeps each value as a JSON string under its key in a private SharedPreferences file named by the
 * caller. get parses the string back into the requested type and returns null for a missing key.
 */
package com.tordevio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Type;

/**
 * The SDK's storage: values kept as JSON in one preferences file per manager.
 */
public class JsonStore {
    private final SharedPreferences mPrefs;

    public JsonStore(Context context, String name) {
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public <T> T get(String key, Type type) {
        String json = mPrefs.getString(key, null);
        return json == null ? null : GsonRequest.GSON.fromJson(json, type);
    }

    public void put(String key, Object value) {
        // commit writes synchronously, so the value is on disk when put returns.
        mPrefs.edit().putString(key, GsonRequest.GSON.toJson(value)).commit();
    }

    public void remove(String key) {
        mPrefs.edit().remove(key).commit();
    }

    public void clear() {
        mPrefs.edit().clear().commit();
    }
}
