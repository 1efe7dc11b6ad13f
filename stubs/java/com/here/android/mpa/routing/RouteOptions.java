/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.routing;

import java.util.Date;

public class RouteOptions {
    public enum TimeType {
        DEPARTURE
    }

    public enum SpeedProfile {
        DEFAULT,
        FAST
    }

    private Date mTime;
    private boolean mTruckDifficultTurnsAllowed = true;

    public void setTime(Date time, TimeType type) {
        mTime = time;
    }

    public Date getTime() {
        return mTime;
    }

    public void setSpeedProfile(SpeedProfile profile) {
    }

    public void setTruckDifficultTurnsAllowed(boolean allowed) {
        mTruckDifficultTurnsAllowed = allowed;
    }

    public boolean isTruckDifficultTurnsAllowed() {
        return mTruckDifficultTurnsAllowed;
    }
}
