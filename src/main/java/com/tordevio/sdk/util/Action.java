package com.tordevio.sdk.util;

import com.google.gson.JsonObject;

/**
 * What a tap on a server-defined card does: open another screen, a form or a web page. A type
 * the app doesn't know reads as null.
 */
public class Action {
    public enum Type {
        SCREEN,
        FORM,
        WEB
    }

    private Type type;
    private String label;
    private JsonObject properties;

    public Type getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public JsonObject getProperties() {
        return properties;
    }
}
