/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.ViewObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the map view's taps and long presses to its listeners.
 */
public class MapGesture {
    public interface OnGestureListener {
        boolean onTapEvent(PointF point);

        boolean onLongPressEvent(PointF point);

        boolean onMapObjectsSelected(List<ViewObject> objects);

        class OnGestureListenerAdapter implements OnGestureListener {
            @Override
            public boolean onTapEvent(PointF point) {
                return false;
            }

            @Override
            public boolean onLongPressEvent(PointF point) {
                return false;
            }

            @Override
            public boolean onMapObjectsSelected(List<ViewObject> objects) {
                return false;
            }
        }
    }

    private final List<OnGestureListener> mListeners = new ArrayList<>();

    public void addOnGestureListener(OnGestureListener listener, int priority, boolean deliverPinchEvents) {
        mListeners.add(listener);
    }

    boolean tap(PointF point) {
        for (OnGestureListener listener : mListeners) {
            if (listener.onTapEvent(point)) {
                return true;
            }
        }
        return false;
    }

    boolean longPress(PointF point) {
        for (OnGestureListener listener : mListeners) {
            if (listener.onLongPressEvent(point)) {
                return true;
            }
        }
        return false;
    }
}
