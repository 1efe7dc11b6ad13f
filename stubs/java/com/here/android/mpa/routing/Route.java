/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * A route of straight segments, driven at a steady speed; traffic adds a tenth to the time.
 */
public class Route {
    /** Metres per second. */
    static final double SPEED = 25;
    static final double TRAFFIC_FACTOR = 1.1;
    /** The sub-leg index that stands for the whole route. */
    public static final int WHOLE_ROUTE = 268435455;

    public enum TrafficPenaltyMode {
        OPTIMAL
    }

    private final List<RouteElement> mElements;
    Route(List<RouteElement> elements) {
        mElements = elements;
    }

    /**
     * Metres.
     */
    public int getLength() {
        double length = 0;
        for (RouteElement element : mElements) {
            length += element.mLength;
        }
        return (int) Math.round(length);
    }

    public RouteTta getTtaExcludingTraffic(int subleg) {
        return new RouteTta((int) Math.round(getLength() / SPEED));
    }

    public RouteTta getTtaIncludingTraffic(int subleg) {
        return new RouteTta((int) Math.round(getLength() / SPEED * TRAFFIC_FACTOR));
    }

    public RouteElements getRouteElements() {
        return new RouteElements(mElements);
    }

    /**
     * The elements driven within the first seconds of the route, traffic included.
     */
    public RouteElements getRouteElementsFromDuration(long seconds) {
        List<RouteElement> elements = new ArrayList<>();
        double time = 0;
        for (RouteElement element : mElements) {
            if (time >= seconds) {
                break;
            }
            elements.add(element);
            time += element.mLength / SPEED * TRAFFIC_FACTOR;
        }
        return new RouteElements(elements);
    }

    public List<GeoCoordinate> getRouteGeometry() {
        List<GeoCoordinate> geometry = new ArrayList<>();
        for (RouteElement element : mElements) {
            if (geometry.isEmpty()) {
                geometry.add(element.getGeometry().get(0));
            }
            geometry.add(element.getGeometry().get(1));
        }
        return geometry;
    }

    public GeoBoundingBox getBoundingBox() {
        return GeoBoundingBox.getBoundingBoxContainingGeoCoordinates(getRouteGeometry());
    }
}
