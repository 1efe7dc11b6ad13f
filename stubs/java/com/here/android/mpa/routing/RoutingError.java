/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.routing;

public enum RoutingError {
    NONE,
    ROUTING_CANCELLED,
    INSUFFICIENT_MAP_DATA,
    INVALID_PARAMETERS
}
