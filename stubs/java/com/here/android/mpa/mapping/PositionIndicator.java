/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.Image;

/**
 * Marks the device's position on the map.
 */
public class PositionIndicator {
    boolean mVisible;
    Image mMarker;

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setZIndex(int zIndex) {
    }

    public void setMarker(Image marker) {
        mMarker = marker;
    }
}
