/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.routing;

import java.util.List;

public class RouteElements {
    private final List<RouteElement> mElements;

    RouteElements(List<RouteElement> elements) {
        mElements = elements;
    }

    public List<RouteElement> getElements() {
        return mElements;
    }
}
