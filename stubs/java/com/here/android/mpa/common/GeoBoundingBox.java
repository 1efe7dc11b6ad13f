/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.common;

import java.util.List;

public class GeoBoundingBox {
    final double mNorth;
    final double mSouth;
    final double mEast;
    final double mWest;

    public GeoBoundingBox(double north, double west, double south, double east) {
        mNorth = north;
        mWest = west;
        mSouth = south;
        mEast = east;
    }

    public static GeoBoundingBox getBoundingBoxContainingGeoCoordinates(List<GeoCoordinate> coordinates) {
        double north = -90, south = 90, east = -180, west = 180;
        for (GeoCoordinate c : coordinates) {
            north = Math.max(north, c.getLatitude());
            south = Math.min(south, c.getLatitude());
            east = Math.max(east, c.getLongitude());
            west = Math.min(west, c.getLongitude());
        }
        return new GeoBoundingBox(north, west, south, east);
    }

    public boolean isEmpty() {
        return mNorth <= mSouth || mEast <= mWest;
    }

    public GeoCoordinate getCenter() {
        return new GeoCoordinate((mNorth + mSouth) / 2, (mEast + mWest) / 2);
    }

    public GeoCoordinate getTopLeft() {
        return new GeoCoordinate(mNorth, mWest);
    }

    public GeoCoordinate getBottomRight() {
        return new GeoCoordinate(mSouth, mEast);
    }

    public boolean contains(GeoCoordinate c) {
        return c.getLatitude() <= mNorth && c.getLatitude() >= mSouth
            && c.getLongitude() <= mEast && c.getLongitude() >= mWest;
    }

    @Override
    public String toString() {
        return "[" + mNorth + "," + mWest + " " + mSouth + "," + mEast + "]";
    }
}
