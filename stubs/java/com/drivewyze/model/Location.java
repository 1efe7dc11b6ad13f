/*
 * Stand-in for the Drivewyze bypass SDK, whose service cannot be had here. Only the members the
 * app calls.
 */
package com.drivewyze.model;

public class Location {
    private final long mTime;
    private final double mLatitude;
    private final double mLongitude;
    private final float mSpeed;
    private final float mBearing;
    private final float mAccuracy;
    private final int mQuality;

    public Location(long time, double latitude, double longitude, float speed, float bearing, float accuracy, int quality) {
        mTime = time;
        mLatitude = latitude;
        mLongitude = longitude;
        mSpeed = speed;
        mBearing = bearing;
        mAccuracy = accuracy;
        mQuality = quality;
    }

    public long getTime() {
        return mTime;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public float getBearing() {
        return mBearing;
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public int getQuality() {
        return mQuality;
    }
}
