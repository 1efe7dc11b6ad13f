package com.tordevio.sdk.loads.dao;

/**
 * A labelled value, such as an HOS clock.
 */
public class LineItem {
    private String label;
    private String value;
    private Boolean important;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public Boolean getImportant() {
        return important;
    }
}
