/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoPolygon;

import java.util.ArrayList;
import java.util.List;

public class DynamicPenalty {
    final List<GeoPolygon> mBannedAreas = new ArrayList<>();

    public void setTrafficPenaltyMode(Route.TrafficPenaltyMode mode) {
    }

    public void addBannedArea(GeoPolygon polygon) {
        mBannedAreas.add(polygon);
    }
}
