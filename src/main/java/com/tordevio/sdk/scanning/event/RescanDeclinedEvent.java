/*
 * Event naming, by id, a rescan request that RescanManager found declined.
 */
package com.tordevio.sdk.scanning.event;

public class RescanDeclinedEvent {
    private final String mId;

    public RescanDeclinedEvent(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
