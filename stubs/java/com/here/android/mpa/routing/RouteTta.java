/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.routing;

public class RouteTta {
    private final int mDuration;

    RouteTta(int duration) {
        mDuration = duration;
    }

    /**
     * Seconds.
     */
    public int getDuration() {
        return mDuration;
    }
}
