package com.tordevio.sdk.loads.event;

/**
 * Posted for a load the backend no longer has; its number is the load's id.
 */
public class LoadDeletedEvent {
    private final String mLoadNumber;

    public LoadDeletedEvent(String loadNumber) {
        mLoadNumber = loadNumber;
    }

    public String getLoadNumber() {
        return mLoadNumber;
    }
}
