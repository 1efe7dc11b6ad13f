/*
 * Gathers the routed legs of one trip plan in a map sorted by leg index and runs a JavaScript
 * analysis over them in a fresh V8 runtime. addResults fills the map. beginAnalysis builds the
 * input JSON from it, calls analyze, reads the verdict into fields and posts
 * RouteAnalysisFinishedEvent; the getters then report allowed, retry, the messages, the violations
 * and the dangerous maneuvers. Distance, durations and the bounding box are summed only over legs
 * that have a route. updateForIgnore can later rewrite the maneuver decisions and shrink the
 * dangerous list.
 */
package com.tordevio.app.routing;

import android.app.Activity;
import android.util.Log;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteResult;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.loads.event.RouteAnalysisFinishedEvent;
import com.tordevio.sdk.util.GsonRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Collects the legs of one trip plan and has the load's analysis script judge them. The script
 * defines analyze(input), taking and returning JSON: the legs (stop number, route id, distance,
 * duration, geometry) with the avoided and ignored maneuvers in; allowed, retry,
 * fatalErrorMessage, warningMessage, violations and dangerousManeuvers (each with its legIndex)
 * out.
 */
public class RouteEvaluator {
    private static final String LOG_TAG = RouteEvaluator.class.getCanonicalName();

    private final String mMapVersion;
    private final String mParentRouteId;
    /**
     * Drawn once per evaluator, so every leg and the whole analysis share one trip plan id.
     */
    private final String mTripPlanUuid = UUID.randomUUID().toString();
    /**
     * Sorted by leg index, so input(), getRouteIds and every total walk the legs in index order,
     * whatever order addResults was called in. Adding a leg at an index that is already taken
     * replaces the earlier leg.
     */
    private final TreeMap<Integer, RouteAnalysisResult> mResults = new TreeMap<>();
    /**
     * Maps a maneuver id to the route id of the leg the script placed it on. read() fills it, with
     * null where legIndex was past the last leg.
     */
    private final Map<String, String> mManeuverRoutes = new HashMap<>();
    private Long mStartStopNumber;
    private boolean mHasMissingStops;
    private boolean mCancelled;
    /**
     * True until the script says otherwise, so a run that never reaches read() still reports the
     * plan as allowed.
     */
    private boolean mAllowed = true;
    private boolean mRetry;
    private String mFatalErrorMessage;
    private String mWarningMessage;
    private List<String> mViolations = new ArrayList<>();
    /**
     * Only ever appended to by read() and shrunk by updateForIgnore, so a second analysis adds to
     * the first one's list.
     */
    private List<DifficultManeuver> mDangerousManeuvers = new ArrayList<>();

    public RouteEvaluator(Activity activity, String mapVersion, String parentRouteId) {
        mMapVersion = mapVersion;
        mParentRouteId = parentRouteId;
    }

    /**
     * Stamps the evaluator's parent route id on the leg before keeping it, overwriting any value
     * the leg already had.
     */
    public void addResults(int index, RouteAnalysisResult result) {
        result.parentRouteId = mParentRouteId;
        mResults.put(index, result);
    }

    /**
     * Returns the map itself, not a copy, so a change made through it changes what input() sends.
     */
    public Map<Integer, RouteAnalysisResult> getAnalysisResults() {
        return mResults;
    }

    /**
     * The legs that have a route, by leg index.
     */
    public Map<Integer, RouteResult> getRouteResults() {
        // Builds a new map on each call and leaves out legs whose routeResult is null, so keys can
        // skip: legs 0, 1 and 2 with leg 1 failed give keys 0 and 2.
        Map<Integer, RouteResult> routes = new TreeMap<>();
        for (Map.Entry<Integer, RouteAnalysisResult> entry : mResults.entrySet()) {
            if (entry.getValue().routeResult != null) {
                routes.put(entry.getKey(), entry.getValue().routeResult);
            }
        }
        return routes;
    }

    public boolean isNavigation() {
        return false;
    }

    public Long getStartStopNumber() {
        return mStartStopNumber;
    }

    public void setStartStopNumber(Long startStopNumber) {
        mStartStopNumber = startStopNumber;
    }

    public String getTripPlanUuid() {
        return mTripPlanUuid;
    }

    public void setHasMissingStops(boolean hasMissingStops) {
        mHasMissingStops = hasMissingStops;
    }

    public boolean hasMissingStops() {
        return mHasMissingStops;
    }

    /**
     * Metres.
     */
    public int getDistance() {
        // Summed as an int over routed legs only; a plan with no routes gives 0.
        int distance = 0;
        for (RouteResult result : getRouteResults().values()) {
            distance += result.getRoute().getLength();
        }
        return distance;
    }

    /**
     * Seconds, without traffic.
     */
    public long getDuration() {
        long duration = 0;
        for (RouteResult result : getRouteResults().values()) {
            duration += result.getRoute().getTtaExcludingTraffic(Route.WHOLE_ROUTE).getDuration();
        }
        return duration;
    }

    /**
     * Seconds, with traffic.
     */
    public long getDurationWithTraffic() {
        long duration = 0;
        for (RouteResult result : getRouteResults().values()) {
            duration += result.getRoute().getTtaIncludingTraffic(Route.WHOLE_ROUTE).getDuration();
        }
        return duration;
    }

    /**
     * The box round every leg, or null without routes.
     */
    public GeoBoundingBox getRouteBox() {
        // Puts every point of every routed leg into one list, so the box spans the whole plan.
        List<GeoCoordinate> points = new ArrayList<>();
        for (RouteResult result : getRouteResults().values()) {
            points.addAll(result.getRoute().getRouteGeometry());
        }
        return points.isEmpty() ? null : GeoBoundingBox.getBoundingBoxContainingGeoCoordinates(points);
    }

    public List<String> getRouteIds() {
        // One entry per leg in index order, failed legs included, since setResults draws an id
        // either way; a leg that never got results adds null. read() indexes this list by
        // legIndex.
        List<String> ids = new ArrayList<>();
        for (RouteAnalysisResult result : mResults.values()) {
            ids.add(result.routeId);
        }
        return ids;
    }

    /**
     * Runs the script over the legs, then posts RouteAnalysisFinishedEvent. Without a script (it
     * could not be fetched) or when it fails, the route is to be retried.
     */
    public void beginAnalysis(String js) {
        // A cancelled evaluator neither runs the script nor posts the finished event.
        if (mCancelled) {
            return;
        }
        // Without a script the verdict keeps its defaults, with allowed still true, and the
        // finished event is still posted.
        if (js == null) {
            mRetry = true;
        } else {
            // A fresh runtime for each analysis, released in finally whether the script succeeds
            // or throws.
            V8 runtime = V8.createV8Runtime();
            try {
                // Runs the whole script first, so that analyze exists before it is called.
                runtime.executeVoidScript(js);
                // The input goes over as one JSON string argument, and the result must come back
                // as a string; any other return type fails the cast and ends in the catch.
                V8Array args = new V8Array(runtime).push(input().toString());
                String output = (String) runtime.executeFunction("analyze", args);
                args.release();
                read(GsonRequest.GSON.fromJson(output, JsonObject.class));
            } catch (Exception e) {
                Log.w(LOG_TAG, "Route analysis failed: " + e.getMessage());
                Analytics.logException(e);
                mRetry = true;
            } finally {
                runtime.release();
            }
        }
        // Posted after success and failure alike, so listeners must check shouldRetry and
        // isAllowed rather than assume a verdict.
        EventBus.getDefault().post(new RouteAnalysisFinishedEvent());
    }

    /**
     * Builds the script input: mapVersion, one object per leg in index order, and the two maneuver
     * lists. Example: legs at indexes 0 and 2 give legs [{index:0,...},{index:2,...}].
     */
    private JsonObject input() {
        JsonObject input = new JsonObject();
        input.addProperty("mapVersion", mMapVersion);
        JsonArray legs = new JsonArray();
        ArrayList<DifficultManeuver> avoided = null;
        ArrayList<DifficultManeuver> ignored = null;
        for (Map.Entry<Integer, RouteAnalysisResult> entry : mResults.entrySet()) {
            RouteAnalysisResult result = entry.getValue();
            JsonObject leg = new JsonObject();
            leg.addProperty("index", entry.getKey());
            // A null stop number or a null error goes in as JSON null.
            leg.addProperty("stopNumber", result.stopNumber);
            leg.addProperty("routeId", result.routeId);
            leg.addProperty("error", result.error == null ? null : result.error.name());
            // The JSON stored by setResults is parsed back into an object, so the script sees
            // length, durations and geometry as nested values, not a string. Legs without a route
            // have no route key.
            if (result.serializedRoute != null) {
                leg.add("route", GsonRequest.GSON.fromJson(result.serializedRoute, JsonObject.class));
            }
            legs.add(leg);
            // Overwritten on each pass, so the lists sent are those of the highest-index leg, or
            // empty arrays when that leg has none.
            avoided = result.avoidedManeuvers;
            ignored = result.ignoredManeuvers;
        }
        input.add("legs", legs);
        input.add("avoidedManeuvers", GsonRequest.GSON.toJsonTree(avoided == null ? new ArrayList<>() : avoided));
        input.add("ignoredManeuvers", GsonRequest.GSON.toJsonTree(ignored == null ? new ArrayList<>() : ignored));
        return input;
    }

    private void read(JsonObject output) {
        // A missing allowed counts as true and a missing retry as false.
        mAllowed = !output.has("allowed") || output.get("allowed").getAsBoolean();
        mRetry = output.has("retry") && output.get("retry").getAsBoolean();
        mFatalErrorMessage = string(output, "fatalErrorMessage");
        mWarningMessage = string(output, "warningMessage");
        if (output.has("violations")) {
            // Only a violations key in the output replaces the list; otherwise the earlier list,
            // empty at first, stays.
            mViolations = GsonRequest.GSON.fromJson(output.get("violations"), new TypeToken<List<String>>() {}.getType());
        }
        if (output.has("dangerousManeuvers")) {
            // Route ids in leg order, so legIndex counts legs in index order. With legs at indexes
            // 0, 1 and 2, legIndex 1 maps to the second leg's route id and legIndex 3 maps to
            // null.
            List<String> routeIds = getRouteIds();
            for (JsonElement element : output.getAsJsonArray("dangerousManeuvers")) {
                // Each element is read twice: once as a DifficultManeuver, and once more for
                // legIndex, a field that type does not hold.
                DifficultManeuver maneuver = GsonRequest.GSON.fromJson(element, DifficultManeuver.class);
                mDangerousManeuvers.add(maneuver);
                // An element without legIndex throws here, after its maneuver has already been
                // added to the list.
                int leg = element.getAsJsonObject().get("legIndex").getAsInt();
                mManeuverRoutes.put(maneuver.getId(), leg < routeIds.size() ? routeIds.get(leg) : null);
            }
        }
    }

    /**
     * A missing key and an explicit JSON null both give null; any other value is read as a string.
     */
    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public boolean isAllowed() {
        return mAllowed;
    }

    public boolean shouldRetry() {
        return mRetry;
    }

    public String getFatalErrorMessage() {
        return mFatalErrorMessage;
    }

    public String getWarningMessage() {
        return mWarningMessage;
    }

    /**
     * The script's violations; it was given the avoided maneuvers, so its list already takes
     * them into account.
     */
    public List<String> getViolations(boolean hasAvoidedManeuvers) {
        return mViolations;
    }

    public List<DifficultManeuver> getDangerousManeuvers() {
        return mDangerousManeuvers;
    }

    /**
     * The route id of the leg the maneuver was found on.
     */
    public String findRouteUuid(DifficultManeuver maneuver) {
        // Looked up by maneuver id, so any maneuver with that id finds the route. Null when the
        // script never listed the maneuver or its legIndex was past the last leg.
        return mManeuverRoutes.get(maneuver.getId());
    }

    /**
     * Records the driver's new decisions on the legs, for the route log, and drops the ignored
     * maneuvers from the dangerous ones.
     */
    public void updateForIgnore(ArrayList<DifficultManeuver> ignore, ArrayList<DifficultManeuver> avoid) {
        // Every leg gets the same two list objects, so a later change to either list shows on all
        // legs.
        for (RouteAnalysisResult result : mResults.values()) {
            result.ignoredManeuvers = ignore;
            result.avoidedManeuvers = avoid;
        }
        if (ignore != null) {
            // removeAll uses DifficultManeuver.equals, so a dangerous maneuver is dropped when any
            // ignored one has the same id.
            mDangerousManeuvers.removeAll(ignore);
        }
    }

    /**
     * No analysis result is posted after this.
     */
    public void cancel() {
        // Only beginAnalysis reads the flag, before it does anything else; the getters keep
        // answering after cancel.
        mCancelled = true;
    }
}
