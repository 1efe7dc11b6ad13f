package com.tordevio.sdk.util;

/**
 * Names the drawable a dashboard card shows.
 */
public class IconSet {
    private String iconRef;

    public void setIconRef(String iconRef) {
        this.iconRef = iconRef;
    }
}
