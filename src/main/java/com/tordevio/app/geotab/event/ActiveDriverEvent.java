package com.tordevio.app.geotab.event;

/**
 * The name of the driver the HOS status is for.
 */
public class ActiveDriverEvent {
    private final String mDriver;

    public ActiveDriverEvent(String driver) {
        mDriver = driver;
    }

    public String getDriver() {
        return mDriver;
    }
}
