package com.tordevio.sdk.util;

import com.google.gson.JsonObject;

/**
 * A card of the dashboard: a header, an icon and properties such as its "text".
 */
public class DashboardItem {
    public enum Type {
        INFO
    }

    private Type type;
    private String header;
    private IconSet icon;
    private JsonObject properties;

    public void setType(Type type) {
        this.type = type;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setIcon(IconSet icon) {
        this.icon = icon;
    }

    public JsonObject getProperties() {
        return properties;
    }

    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }
}
