/*
 * Carries the number of the stop that was unselected.
 */
package com.tordevio.app.loads.event;

public class StopUnselectedEvent {
    private final Long mStopNumber;

    public StopUnselectedEvent(Long stopNumber) {
        mStopNumber = stopNumber;
    }

    public Long stopNumber() {
        return mStopNumber;
    }
}
