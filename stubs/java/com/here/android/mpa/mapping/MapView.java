/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.mapping;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.PositioningManager;

import java.util.List;

/**
 * Draws the map's polylines, routes and markers in its projection, with overlays as child views;
 * taps and long presses go to the map gesture, drags pan the map.
 */
@SuppressLint("ViewConstructor")
class MapView extends FrameLayout {
    private final AndroidXMapFragment mFragment;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestures;

    MapView(Context context, AndroidXMapFragment fragment) {
        super(context);
        mFragment = fragment;
        setWillNotDraw(false);
        // Only taps, long presses and one-finger drags are handled in this stub; the SDK's map
        // view also zooms and rotates with pinch and other gestures.
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap delivers only onTapEvent here; the SDK also reports tapped objects through
                // onMapObjectsSelected.
                return mFragment.getMapGesture().tap(new PointF(e.getX(), e.getY()));
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mFragment.getMapGesture().longPress(new PointF(e.getX(), e.getY()));
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                Map map = mFragment.getMap();
                if (map != null) {
                    map.setCenter(map.pixelToGeo(new PointF(getWidth() / 2f + dx, getHeight() / 2f + dy)), Map.Animation.NONE);
                }
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event);
    }

    void addOverlay(MapOverlay overlay) {
        addView(overlay.getView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Map map = mFragment.getMap();
        if (map == null) {
            return;
        }
        for (MapOverlay overlay : map.mOverlays) {
            PointF at = map.toScreen(overlay.mCoordinate);
            View view = overlay.getView();
            view.setTranslationX(at.x - overlay.mAnchor.x - view.getLeft());
            view.setTranslationY(at.y - overlay.mAnchor.y - view.getTop());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Map map = mFragment.getMap();
        boolean satellite = map != null && map.getMapScheme() != null && map.getMapScheme().startsWith("hybrid");
        // Only a flat colour is painted under the objects in this stub, with no map tiles, unlike
        // the SDK's renderer.
        canvas.drawColor(satellite ? 0xff3e4a36 : 0xffece8dc);
        if (map == null) {
            return;
        }
        for (MapObject object : map.shown()) {
            if (object instanceof MapRoute) {
                line(canvas, map, ((MapRoute) object).getRoute().getRouteGeometry(), 0xff1e88e5, 10);
            } else if (object instanceof MapPolyline) {
                MapPolyline polyline = (MapPolyline) object;
                line(canvas, map, polyline.points(), polyline.mLineColor, polyline.mLineWidth);
            } else if (object instanceof MapMarker) {
                MapMarker marker = (MapMarker) object;
                if (marker.getCoordinate() == null || marker.getIcon() == null || marker.getIcon().getBitmap() == null) {
                    continue;
                }
                PointF at = map.toScreen(marker.getCoordinate());
                PointF anchor = marker.getAnchorPoint();
                mPaint.setAlpha((int) (255 * marker.mTransparency));
                canvas.drawBitmap(marker.getIcon().getBitmap(), at.x - anchor.x, at.y - anchor.y, mPaint);
                mPaint.setAlpha(255);
            }
        }
        // The position indicator is drawn last, over every object, because its z-index is ignored
        // here, unlike the SDK, which honours it.
        PositionIndicator indicator = mFragment.getPositionIndicator();
        if (indicator.mVisible && indicator.mMarker != null && indicator.mMarker.getBitmap() != null
            && PositioningManager.getInstance().isActive()) {
            GeoPosition position = PositioningManager.getInstance().getLastKnownPosition();
            if (position.isValid()) {
                Bitmap bitmap = indicator.mMarker.getBitmap();
                PointF at = map.toScreen(position.getCoordinate());
                canvas.drawBitmap(bitmap, at.x - bitmap.getWidth() / 2f, at.y - bitmap.getHeight() / 2f, mPaint);
            }
        }
    }

    private void line(Canvas canvas, Map map, List<GeoCoordinate> points, int color, int width) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF at = map.toScreen(points.get(i));
            if (i == 0) {
                path.moveTo(at.x, at.y);
            } else {
                path.lineTo(at.x, at.y);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(width);
        mPaint.setColor(color);
        canvas.drawPath(path, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xff000000);
    }
}
