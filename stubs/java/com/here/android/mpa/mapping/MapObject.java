/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.ViewObject;

public abstract class MapObject extends ViewObject {
    public enum Type {
        MARKER,
        CONTAINER,
        POLYLINE,
        ROUTE
    }

    int mZIndex;
    boolean mVisible = true;

    public abstract Type getType();

    public void setZIndex(int zIndex) {
        mZIndex = zIndex;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }
}
