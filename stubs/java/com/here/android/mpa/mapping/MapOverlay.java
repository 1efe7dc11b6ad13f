/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.mapping;

import android.graphics.PointF;
import android.view.View;

import com.here.android.mpa.common.GeoCoordinate;

/**
 * A view shown on the map at a coordinate.
 */
public class MapOverlay {
    private final View mView;
    final GeoCoordinate mCoordinate;
    PointF mAnchor = new PointF();

    public MapOverlay(View view, GeoCoordinate coordinate) {
        mView = view;
        mCoordinate = coordinate;
    }

    public void setAnchorPoint(PointF anchor) {
        mAnchor = anchor;
    }

    public View getView() {
        return mView;
    }
}
