package com.tordevio.app.navigation;

import com.here.android.mpa.routing.RouteOptions;
import com.tordevio.sdk.loads.Load;

/**
 * The truck and route options a route is computed with.
 */
public class NavigationOptions {
    public Load.Truck truck;
    public Load.RouteOptions routeOptions;

    public RouteOptions extractRouteOptions() {
        return new RouteOptions();
    }
}
