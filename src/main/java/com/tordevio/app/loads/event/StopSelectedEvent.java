/*
 * Carries a selected stop's number and whether the map should zoom to it. The number may be null.
 */
package com.tordevio.app.loads.event;

public class StopSelectedEvent {
    private final Long mStopNumber;
    private final boolean mZoom;

    public StopSelectedEvent(Long stopNumber, boolean zoom) {
        mStopNumber = stopNumber;
        mZoom = zoom;
    }

    public Long stopNumber() {
        return mStopNumber;
    }

    public boolean shouldZoom() {
        return mZoom;
    }
}
