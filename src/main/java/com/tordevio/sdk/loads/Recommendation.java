package com.tordevio.sdk.loads;

/**
 * A better place for a stop, suggested by the backend from one of its records.
 */
public class Recommendation {
    private Coordinate location;
    private boolean ignored;
    private String text;
    private String sourceRecord;

    public Coordinate getLocation() {
        return location;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public String getText() {
        return text;
    }

    public String getSourceRecord() {
        return sourceRecord;
    }
}
