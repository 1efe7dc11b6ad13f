/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.common;

public class GeoPosition {
    private final GeoCoordinate mCoordinate;

    public GeoPosition(GeoCoordinate coordinate) {
        mCoordinate = coordinate;
    }

    public boolean isValid() {
        return mCoordinate != null && mCoordinate.isValid();
    }

    public GeoCoordinate getCoordinate() {
        return mCoordinate;
    }
}
