/*
 * Turns a server action into an intent for one of three activities, reading its JSON properties by
 * key. Missing properties become an empty object, so absent keys give null extras rather than
 * exceptions.
 */
package com.tordevio.app.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.app.screens.ScreenActivity;
import com.tordevio.app.web.WebDetailActivity;
import com.tordevio.sdk.util.Action;

public class ActionHelper {
    /**
     * The intent that opens what the action's type names: a screen by its "screen-code", a form by
     * its "form-code" with its "fields" as values, or the web page at its "url". The extras, when
     * given, are added. Null for a type the app doesn't know.
     */
    public static Intent buildIntentForAction(Context context, Action action, Bundle extras) {
        // Checked first because switching on a null enum throws a NullPointerException.
        if (action.getType() == null) {
            return null;
        }
        JsonObject properties = action.getProperties() == null ? new JsonObject() : action.getProperties();
        Intent intent;
        switch (action.getType()) {
            case SCREEN:
                intent = new Intent(context, ScreenActivity.class)
                    .putExtra(ScreenActivity.ARG_SCREEN_CODE, string(properties, "screen-code"))
                    .putExtra(ScreenActivity.ARG_SCREEN_LABEL, action.getLabel());
                if (properties.has("data")) {
                    // Nested values travel as their JSON text, so the receiving activity must
                    // parse them back.
                    intent.putExtra(ScreenActivity.ARG_SCREEN_JSON, properties.get("data").toString());
                }
                break;
            case FORM:
                intent = new Intent(context, NewConversationFormActivity.class)
                    .putExtra(NewConversationFormActivity.ARG_FORM_CODE, string(properties, "form-code"));
                if (properties.has("fields")) {
                    intent.putExtra(NewConversationFormActivity.ARG_FIELD_JSON, properties.get("fields").toString());
                }
                break;
            case WEB:
                intent = new Intent(context, WebDetailActivity.class)
                    .putExtra(WebDetailActivity.URL_EXTRA, string(properties, "url"))
                    .putExtra(WebDetailActivity.PAGE_TITLE_EXTRA, action.getLabel());
                // Added only when present, so without one the web activity finds no extra at all.
                if (properties.has("media-type")) {
                    intent.putExtra(WebDetailActivity.MEDIA_TYPE, string(properties, "media-type"));
                }
                break;
            default:
                // Any other type gives null, which callers must handle.
                return null;
        }
        // The caller's extras go on last, so one with the same key as an extra above replaces it.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    private static String string(JsonObject properties, String key) {
        JsonElement value = properties.get(key);
        // JSON null and a missing key both give null; a primitive comes back as text, so a number
        // 12 gives "12".
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
