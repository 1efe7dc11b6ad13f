/*
 * Event naming, by id, a rescan request that RescanManager found completed.
 */
package com.tordevio.sdk.scanning.event;

public class RescanCompletedEvent {
    private final String mId;

    public RescanCompletedEvent(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
