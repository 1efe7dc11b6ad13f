/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.routing;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolygon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Computes each leg between the plan's waypoints as a straight segment, detouring round the
 * bounding box of a banned area that the segment crosses. The result arrives on the main thread.
 */
public class CoreRouter {
    /** The longest straight element of a route, in metres. */
    private static final double ELEMENT_LENGTH = 2000;
    /** How far outside a banned box a detour passes, in degrees. */
    private static final double MARGIN = 0.01;

    public enum Connectivity {
        ONLINE
    }

    public interface Listener {
        void onProgress(int progress);

        void onCalculateRouteFinished(List<RouteResult> results, RoutingError error);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DynamicPenalty mPenalty = new DynamicPenalty();
    private Runnable mPending;
    private Listener mPendingListener;

    public void setConnectivity(Connectivity connectivity) {
    }

    public void setDynamicPenalty(DynamicPenalty penalty) {
        mPenalty = penalty;
    }

    public boolean isBusy() {
        return mPending != null;
    }

    /**
     * The calculation under way reports ROUTING_CANCELLED.
     */
    public void cancel() {
        if (mPending != null) {
            mHandler.removeCallbacks(mPending);
            Listener listener = mPendingListener;
            mPending = null;
            mPendingListener = null;
            listener.onCalculateRouteFinished(null, RoutingError.ROUTING_CANCELLED);
        }
    }

    public void calculateRoute(RoutePlan plan, Listener listener) {
        List<GeoPolygon> banned = new ArrayList<>(mPenalty.mBannedAreas);
        mPendingListener = listener;
        mPending = () -> {
            mPending = null;
            mPendingListener = null;
            if (plan.getWaypoints().size() < 2) {
                listener.onCalculateRouteFinished(new ArrayList<>(), RoutingError.INVALID_PARAMETERS);
                return;
            }
            List<GeoCoordinate> path = new ArrayList<>();
            path.add(plan.getWaypoints().get(0).getOriginalPosition());
            for (int i = 1; i < plan.getWaypoints().size(); i++) {
                GeoCoordinate to = plan.getWaypoints().get(i).getOriginalPosition();
                path.addAll(leg(path.get(path.size() - 1), to, banned));
            }
            List<RouteElement> elements = new ArrayList<>();
            for (int i = 1; i < path.size(); i++) {
                GeoCoordinate from = path.get(i - 1), to = path.get(i);
                int pieces = (int) Math.ceil(from.distanceTo(to) / ELEMENT_LENGTH);
                for (int j = 0; j < pieces; j++) {
                    elements.add(new RouteElement(between(from, to, (double) j / pieces), between(from, to, (double) (j + 1) / pieces)));
                }
            }
            listener.onCalculateRouteFinished(
                Collections.singletonList(new RouteResult(new Route(elements))), RoutingError.NONE);
        };
        mHandler.post(mPending);
    }

    /**
     * The points after from on the way to to: to itself, or the corners of the first banned box
     * crossed and then to.
     */
    private static List<GeoCoordinate> leg(GeoCoordinate from, GeoCoordinate to, List<GeoPolygon> banned) {
        for (GeoPolygon polygon : banned) {
            GeoBoundingBox box = polygon.getBoundingBox();
            if (crosses(from, to, box)) {
                List<GeoCoordinate> detour = detour(from, to, box);
                if (detour != null) {
                    detour.add(to);
                    return detour;
                }
            }
        }
        List<GeoCoordinate> direct = new ArrayList<>();
        direct.add(to);
        return direct;
    }

    /**
     * The shortest way round the box through one corner, or two neighbouring corners, whose
     * segments stay outside it.
     */
    private static List<GeoCoordinate> detour(GeoCoordinate from, GeoCoordinate to, GeoBoundingBox box) {
        GeoCoordinate nw = box.getTopLeft(), se = box.getBottomRight();
        GeoCoordinate[] corners = {
            new GeoCoordinate(nw.getLatitude() + MARGIN, nw.getLongitude() - MARGIN),
            new GeoCoordinate(nw.getLatitude() + MARGIN, se.getLongitude() + MARGIN),
            new GeoCoordinate(se.getLatitude() - MARGIN, se.getLongitude() + MARGIN),
            new GeoCoordinate(se.getLatitude() - MARGIN, nw.getLongitude() - MARGIN)};
        List<GeoCoordinate> best = null;
        double bestLength = Double.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            for (int step = 0; step < 3; step++) {
                List<GeoCoordinate> way = new ArrayList<>();
                way.add(corners[i]);
                if (step > 0) {
                    way.add(corners[(i + (step == 1 ? 1 : 3)) % 4]);
                }
                double length = 0;
                boolean clear = true;
                GeoCoordinate previous = from;
                for (GeoCoordinate point : way) {
                    clear &= !crosses(previous, point, box);
                    length += previous.distanceTo(point);
                    previous = point;
                }
                clear &= !crosses(previous, to, box);
                length += previous.distanceTo(to);
                if (clear && length < bestLength) {
                    best = way;
                    bestLength = length;
                }
            }
        }
        return best;
    }

    /**
     * Whether the segment passes through the box, sampled along its length.
     */
    static boolean crosses(GeoCoordinate from, GeoCoordinate to, GeoBoundingBox box) {
        for (int i = 0; i <= 100; i++) {
            if (box.contains(between(from, to, i / 100.0))) {
                return true;
            }
        }
        return false;
    }

    private static GeoCoordinate between(GeoCoordinate from, GeoCoordinate to, double t) {
        return new GeoCoordinate(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * t,
            from.getLongitude() + (to.getLongitude() - from.getLongitude()) * t);
    }
}
