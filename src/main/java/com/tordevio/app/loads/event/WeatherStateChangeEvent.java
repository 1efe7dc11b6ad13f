/*
 * Carries a stop's number and whether its weather is now shown (true) or hidden.
 */
package com.tordevio.app.loads.event;

public class WeatherStateChangeEvent {
    private final Long mStopNumber;
    private final boolean mValue;

    public WeatherStateChangeEvent(Long stopNumber, boolean value) {
        mStopNumber = stopNumber;
        mValue = value;
    }

    public Long stopNumber() {
        return mStopNumber;
    }

    public boolean isShown() {
        return mValue;
    }
}
