/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.common;

import java.util.ArrayList;
import java.util.List;

public class GeoPolygon {
    private final List<GeoCoordinate> mPoints;

    public GeoPolygon(List<GeoCoordinate> points) {
        mPoints = new ArrayList<>(points);
    }

    public List<GeoCoordinate> getAllPoints() {
        return mPoints;
    }

    public GeoBoundingBox getBoundingBox() {
        return GeoBoundingBox.getBoundingBoxContainingGeoCoordinates(mPoints);
    }
}
