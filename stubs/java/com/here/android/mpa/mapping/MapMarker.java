/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

public class MapMarker extends MapObject {
    private GeoCoordinate mCoordinate;
    private Image mIcon;
    private String mTitle;
    private String mDescription;
    private PointF mAnchor;
    float mTransparency = 1f;

    public MapMarker() {
    }

    public MapMarker(GeoCoordinate coordinate) {
        mCoordinate = coordinate;
    }

    @Override
    public Type getType() {
        return Type.MARKER;
    }

    public GeoCoordinate getCoordinate() {
        return mCoordinate;
    }

    public void setCoordinate(GeoCoordinate coordinate) {
        mCoordinate = coordinate;
    }

    public Image getIcon() {
        return mIcon;
    }

    public void setIcon(Image icon) {
        mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * The point of the icon that sits on the coordinate; its centre while none is set.
     */
    public PointF getAnchorPoint() {
        if (mAnchor == null) {
            return new PointF(mIcon == null ? 0 : mIcon.getWidth() / 2f, mIcon == null ? 0 : mIcon.getHeight() / 2f);
        }
        return mAnchor;
    }

    public void setAnchorPoint(PointF anchor) {
        mAnchor = anchor;
    }

    public void setTransparency(float transparency) {
        mTransparency = transparency;
    }
}
