/*
 * Holds one leg's request and outcome in public fields. The caller sets the load, the stop number
 * and the flags; setResults then records the routing error or result, the time it arrived and a
 * newly drawn route id. When a route exists, its length, both durations and its points are
 * flattened into a JSON string in serializedRoute. RouteEvaluator parses that string back for its
 * analysis script.
 */
package com.tordevio.app.routing;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RoutingError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordevio.sdk.loads.Load;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * One leg of a trip plan: its route, when it was asked for and made, and what the route log
 * sends of it.
 */
public class RouteAnalysisResult {
    public String routeId;
    /**
     * Stamped when the object is made; setResults stamps generatedAt later.
     */
    public Date requestedAt = new Date();
    public Date generatedAt;
    public String parentRouteId;
    public Load load;
    public Long stopNumber;
    public boolean isReroute;
    public boolean isTrafficRerouteIgnored;
    public String serializedRoute;
    public RoutePlan routePlan;
    public ArrayList<DifficultManeuver> avoidedManeuvers;
    public ArrayList<DifficultManeuver> ignoredManeuvers;
    public RoutingError error;
    public RouteResult routeResult;

    /**
     * Keeps the leg's outcome; a route gets an id and its JSON (distance, times, geometry).
     */
    public void setResults(RoutingError error, RouteResult result) {
        this.error = error;
        this.routeResult = result;
        generatedAt = new Date();
        // Drawn anew on every call, even when routing failed, so calling setResults again gives
        // the leg a different id.
        routeId = UUID.randomUUID().toString();
        // With a null result, serializedRoute keeps what it held before, which is null for a new
        // leg.
        if (result != null) {
            JsonObject route = new JsonObject();
            route.addProperty("length", result.getRoute().getLength());
            route.addProperty("duration", result.getRoute().getTtaExcludingTraffic(Route.WHOLE_ROUTE).getDuration());
            route.addProperty("durationWithTraffic", result.getRoute().getTtaIncludingTraffic(Route.WHOLE_ROUTE).getDuration());
            JsonArray geometry = new JsonArray();
            // Each point becomes a two-number array with latitude first, for example [[52.1, 4.3],
            // [52.2, 4.4]].
            for (GeoCoordinate point : result.getRoute().getRouteGeometry()) {
                JsonArray coordinate = new JsonArray();
                coordinate.add(point.getLatitude());
                coordinate.add(point.getLongitude());
                geometry.add(coordinate);
            }
            route.add("geometry", geometry);
            serializedRoute = route.toString();
        }
    }
}
