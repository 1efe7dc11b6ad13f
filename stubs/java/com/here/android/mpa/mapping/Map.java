/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.IconCategory;
import com.here.android.mpa.common.ViewObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * The map's state and objects, in a Mercator projection of its centre and zoom level: at zoom z
 * the world is 256 * 2^z pixels wide.
 */
public class Map {
    public enum Animation {
        NONE,
        BOW,
        LINEAR
    }

    public enum Projection {
        GLOBE,
        MERCATOR
    }

    public enum FleetFeature {
        TRUCK_RESTRICTIONS
    }

    public interface OnTransformListener {
        void onMapTransformStart();

        void onMapTransformEnd(MapState mapState);
    }

    public interface OnSchemeChangedListener {
        void onMapSchemeChanged(String mapScheme);
    }

    private final MapView mView;
    private GeoCoordinate mCenter = new GeoCoordinate(0, 0);
    private double mZoomLevel = 1;
    private String mScheme;
    final List<MapObject> mObjects = new ArrayList<>();
    final List<MapOverlay> mOverlays = new ArrayList<>();
    private final List<OnTransformListener> mTransformListeners = new ArrayList<>();
    private final List<OnSchemeChangedListener> mSchemeListeners = new ArrayList<>();

    Map(MapView view) {
        mView = view;
    }

    public void setMapScheme(String scheme) {
        mScheme = scheme;
        for (OnSchemeChangedListener listener : new ArrayList<>(mSchemeListeners)) {
            listener.onMapSchemeChanged(scheme);
        }
        mView.invalidate();
    }

    public String getMapScheme() {
        return mScheme;
    }

    public void setCenter(GeoCoordinate center, Animation animation) {
        setCenter(center, animation, mZoomLevel, 0, 0);
    }

    /**
     * Orientation and tilt are ignored in this stub, which keeps a flat, north-up view; the SDK's
     * map applies both.
     */
    public void setCenter(GeoCoordinate center, Animation animation, double zoomLevel, float orientation, float tilt) {
        if (center != null) {
            mCenter = center;
        }
        mZoomLevel = zoomLevel;
        transformed(animation);
    }

    public GeoCoordinate getCenter() {
        return mCenter;
    }

    public void setZoomLevel(double zoomLevel) {
        mZoomLevel = zoomLevel;
        transformed(Animation.NONE);
    }

    public double getZoomLevel() {
        return mZoomLevel;
    }

    /**
     * This and getTilt always return 0 in this stub, whatever was passed; the SDK's map returns
     * its current orientation and tilt.
     */
    public float getOrientation() {
        return 0;
    }

    public float getTilt() {
        return 0;
    }

    public int getWidth() {
        return mView.getWidth();
    }

    public int getHeight() {
        return mView.getHeight();
    }

    /**
     * Centres the box and takes the largest zoom at which it fits width by height pixels.
     */
    public void zoomTo(GeoBoundingBox box, int width, int height, Animation animation, float orientation) {
        double[] nw = world(box.getTopLeft(), 0);
        double[] se = world(box.getBottomRight(), 0);
        double boxWidth = Math.max(se[0] - nw[0], 1e-9);
        double boxHeight = Math.max(se[1] - nw[1], 1e-9);
        double zoom = Math.log(Math.min(width / boxWidth, height / boxHeight)) / Math.log(2);
        mZoomLevel = Math.max(0, Math.min(20, zoom));
        mCenter = geo((nw[0] + se[0]) / 2, (nw[1] + se[1]) / 2, 0);
        transformed(animation);
    }

    public void zoomTo(GeoBoundingBox box, Animation animation, float orientation) {
        zoomTo(box, Math.max(getWidth(), 1), Math.max(getHeight(), 1), animation, orientation);
    }

    /**
     * These display setters do nothing in this stub, so projection, buildings, landmarks, safety
     * spots, traffic, carto markers and fleet features never change what is drawn, unlike the
     * SDK's map.
     */
    public void setProjectionMode(Projection projection) {
    }

    public void setExtrudedBuildingsVisible(boolean visible) {
    }

    public void setLandmarksVisible(boolean visible) {
    }

    public void setSafetySpotsVisible(boolean visible) {
    }

    public void setTrafficInfoVisible(boolean visible) {
    }

    public void setCartoMarkersVisible(IconCategory category, boolean visible) {
    }

    public void setFleetFeaturesVisible(EnumSet<FleetFeature> features) {
    }

    public void addMapObject(MapObject object) {
        if (object != null && !mObjects.contains(object)) {
            mObjects.add(object);
        }
        mView.invalidate();
    }

    public void removeMapObject(MapObject object) {
        mObjects.remove(object);
        mView.invalidate();
    }

    public void addMapOverlay(MapOverlay overlay) {
        mOverlays.add(overlay);
        mView.addOverlay(overlay);
    }

    public void removeMapOverlay(MapOverlay overlay) {
        mOverlays.remove(overlay);
        mView.removeView(overlay.getView());
    }

    public void addTransformListener(OnTransformListener listener) {
        mTransformListeners.add(listener);
    }

    public void addSchemeChangedListener(OnSchemeChangedListener listener) {
        mSchemeListeners.add(listener);
    }

    /**
     * The shown markers under the point, topmost first.
     */
    public List<ViewObject> getSelectedObjects(PointF point) {
        // Only markers are hit-tested in this stub, by their icon rectangle; the SDK's map can
        // also return other kinds of view objects.
        List<ViewObject> selected = new ArrayList<>();
        for (MapMarker marker : markers()) {
            if (marker.getCoordinate() == null || marker.getIcon() == null) {
                continue;
            }
            PointF at = toScreen(marker.getCoordinate());
            PointF anchor = marker.getAnchorPoint();
            float left = at.x - anchor.x;
            float top = at.y - anchor.y;
            if (point.x >= left && point.x <= left + marker.getIcon().getWidth()
                && point.y >= top && point.y <= top + marker.getIcon().getHeight()) {
                selected.add(marker);
            }
        }
        Collections.reverse(selected);
        return selected;
    }

    public GeoCoordinate pixelToGeo(PointF point) {
        double[] center = world(mCenter, mZoomLevel);
        return geo(center[0] + point.x - getWidth() / 2.0, center[1] + point.y - getHeight() / 2.0, mZoomLevel);
    }

    public PointF toScreen(GeoCoordinate coordinate) {
        double[] center = world(mCenter, mZoomLevel);
        double[] at = world(coordinate, mZoomLevel);
        return new PointF((float) (at[0] - center[0] + getWidth() / 2.0), (float) (at[1] - center[1] + getHeight() / 2.0));
    }

    /**
     * The shown objects, containers opened, in drawing order (lowest z-index first).
     */
    List<MapObject> shown() {
        List<MapObject> shown = new ArrayList<>();
        for (MapObject object : mObjects) {
            collect(object, object.mZIndex, shown);
        }
        shown.sort((a, b) -> Integer.compare(a.mZIndex, b.mZIndex));
        return shown;
    }

    private static void collect(MapObject object, int zIndex, List<MapObject> shown) {
        if (!object.mVisible) {
            return;
        }
        if (object instanceof MapContainer) {
            for (MapObject child : ((MapContainer) object).mObjects) {
                if (child.mZIndex == 0) {
                    child.mZIndex = zIndex;
                }
                collect(child, zIndex, shown);
            }
        } else {
            shown.add(object);
        }
    }

    private List<MapMarker> markers() {
        List<MapMarker> markers = new ArrayList<>();
        for (MapObject object : shown()) {
            if (object instanceof MapMarker) {
                markers.add((MapMarker) object);
            }
        }
        return markers;
    }

    private void transformed(Animation animation) {
        // Start and end fire back to back with no animation in this stub; the SDK's map animates
        // the move and reports the end once it is done.
        for (OnTransformListener listener : new ArrayList<>(mTransformListeners)) {
            listener.onMapTransformStart();
            listener.onMapTransformEnd(new MapState(animation));
        }
        mView.requestLayout();
        mView.invalidate();
    }

    static double[] world(GeoCoordinate c, double zoom) {
        double scale = 256 * Math.pow(2, zoom);
        double lat = Math.toRadians(Math.max(-85, Math.min(85, c.getLatitude())));
        double x = (c.getLongitude() + 180) / 360 * scale;
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * scale;
        return new double[]{x, y};
    }

    static GeoCoordinate geo(double x, double y, double zoom) {
        double scale = 256 * Math.pow(2, zoom);
        double longitude = x / scale * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale))));
        return new GeoCoordinate(latitude, longitude);
    }
}
