/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;

public class RouteWaypoint {
    private final GeoCoordinate mCoordinate;

    public RouteWaypoint(GeoCoordinate coordinate) {
        mCoordinate = coordinate;
    }

    public GeoCoordinate getOriginalPosition() {
        return mCoordinate;
    }
}
