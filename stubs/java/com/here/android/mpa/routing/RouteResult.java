/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.routing;

public class RouteResult {
    private final Route mRoute;

    RouteResult(Route route) {
        mRoute = route;
    }

    public Route getRoute() {
        return mRoute;
    }
}
