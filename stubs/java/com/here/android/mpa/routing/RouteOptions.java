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

    /**
     * The stand-in's router drives every route the same way, so it keeps no options.
     */
    public void setTime(Date time, TimeType type) {
    }

    public void setSpeedProfile(SpeedProfile profile) {
    }

    public void setTruckDifficultTurnsAllowed(boolean allowed) {
    }
}
