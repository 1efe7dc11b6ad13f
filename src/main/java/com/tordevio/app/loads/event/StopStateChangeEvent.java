/*
 * Carries a stop's number and whether its row is now expanded (true) or collapsed.
 */
package com.tordevio.app.loads.event;

public class StopStateChangeEvent {
    private final Long mStopNumber;
    private final boolean mValue;

    public StopStateChangeEvent(Long stopNumber, boolean value) {
        mStopNumber = stopNumber;
        mValue = value;
    }

    public Long stopNumber() {
        return mStopNumber;
    }

    public boolean isExpanded() {
        return mValue;
    }
}
