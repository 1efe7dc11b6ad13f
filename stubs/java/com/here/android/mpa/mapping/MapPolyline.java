/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;

import java.util.List;

public class MapPolyline extends MapObject {
    private final GeoPolyline mPolyline;
    int mLineColor = 0xff1565c0;
    int mLineWidth = 8;

    public MapPolyline(GeoPolyline polyline) {
        mPolyline = polyline;
    }

    @Override
    public Type getType() {
        return Type.POLYLINE;
    }

    List<GeoCoordinate> points() {
        return mPolyline.getAllPoints();
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public void setLineWidth(int width) {
        mLineWidth = width;
    }
}
