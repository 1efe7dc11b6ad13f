/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.Arrays;
import java.util.List;

/**
 * One straight segment of a route.
 */
public class RouteElement {
    private final List<GeoCoordinate> mGeometry;
    final double mLength;

    RouteElement(GeoCoordinate from, GeoCoordinate to) {
        mGeometry = Arrays.asList(from, to);
        mLength = from.distanceTo(to);
    }

    public List<GeoCoordinate> getGeometry() {
        return mGeometry;
    }

    public RoadElement getRoadElement() {
        return new RoadElement(mGeometry);
    }
}
