/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.mapping;

import com.here.android.mpa.routing.Route;

public class MapRoute extends MapObject {
    private final Route mRoute;

    public MapRoute(Route route) {
        mRoute = route;
    }

    @Override
    public Type getType() {
        return Type.ROUTE;
    }

    public Route getRoute() {
        return mRoute;
    }
}
