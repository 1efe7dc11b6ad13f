/*
 * Rescan request as stored and compared by RescanManager: an id, a status matched against the
 * three constants below, and the text shown in its notification.
 */
package com.tordevio.sdk.scanning;

/**
 * The backend asking the driver to scan a document again.
 */
public class RescanRequest {
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_COMPLETED = "completed";
    public static final String STATUS_DECLINED = "declined";

    private String id;
    private String status;
    private String description;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }
}
