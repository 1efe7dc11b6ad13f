/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.routing;

import java.util.ArrayList;
import java.util.List;

public class RoutePlan {
    private final List<RouteWaypoint> mWaypoints = new ArrayList<>();

    public void addWaypoint(RouteWaypoint waypoint) {
        mWaypoints.add(waypoint);
    }

    public List<RouteWaypoint> getWaypoints() {
        return mWaypoints;
    }

    public void setRouteOptions(RouteOptions routeOptions) {
    }
}
