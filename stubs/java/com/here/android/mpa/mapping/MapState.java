/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.mapping;

public class MapState {
    private final Map.Animation mAnimation;

    MapState(Map.Animation animation) {
        mAnimation = animation;
    }

    public Map.Animation getAnimation() {
        return mAnimation;
    }
}
