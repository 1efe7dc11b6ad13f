/*
 * Sends a corridor search to the backend and reports the answer on the event bus. corridorSearch
 * joins the geometry of every given route into one path of [latitude, longitude] pairs. It adds
 * the load id, the route ids, and the layers and radius from SearchOptions, then posts the body to
 * /pois/corridor. Success and failure both end in a PoiListReceivedEvent. The constructor injects
 * the backend and the bus, so they are set before any search can run.
 */
package com.tordevio.app.search;

import android.app.Application;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.Route;
import com.tordevio.app.search.event.PoiListReceivedEvent;
import com.tordevio.sdk.util.Backend;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

/**
 * Asks the backend for the POIs of the chosen layers within the radius of the routes.
 */
public class PoiManager {
    /**
     * Protected rather than private so that PoiManager_MembersInjector, which is in this package,
     * can assign these fields.
     */
    @Inject
    protected Backend mBackend;
    @Inject
    protected EventBus mEventBus;

    /**
     * The Application must be an InjectingApplication, or the cast throws ClassCastException.
     */
    public PoiManager(Application app) {
        ((InjectingApplication) app).getAppComponent().inject(this);
    }

    /**
     * Posts PoiListReceivedEvent with the POIs found, or with null when the search failed.
     */
    public void corridorSearch(List<Route> routes, List<String> routeIds, SearchOptions options, String loadId) {
        JsonArray path = new JsonArray();
        // Points of all routes go into one flat list in route order, with no marker where one
        // route ends. For example, two routes of 3 and 2 points give a path of 5 pairs.
        for (Route route : routes) {
            for (GeoCoordinate point : route.getRouteGeometry()) {
                JsonArray coordinate = new JsonArray();
                coordinate.add(point.getLatitude());
                coordinate.add(point.getLongitude());
                path.add(coordinate);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("loadId", loadId);
        body.add("routeIds", GsonRequest.GSON.toJsonTree(routeIds));
        body.add("layers", GsonRequest.GSON.toJsonTree(options.getLayers()));
        body.addProperty("radius", options.getRadius());
        body.add("path", path);
        mBackend.<List<Poi>>send(Request.Method.POST, "/pois/corridor", body, new TypeToken<List<Poi>>() {}.getType(),
            pois -> mEventBus.post(new PoiListReceivedEvent(pois)),
            error -> mEventBus.post(new PoiListReceivedEvent(null)));
    }
}
