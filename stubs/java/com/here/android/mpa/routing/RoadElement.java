/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.List;

public class RoadElement {
    private final List<GeoCoordinate> mGeometry;

    RoadElement(List<GeoCoordinate> geometry) {
        mGeometry = geometry;
    }

    public List<GeoCoordinate> getGeometry() {
        return mGeometry;
    }
}
