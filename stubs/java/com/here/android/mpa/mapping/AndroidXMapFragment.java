/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.mapping;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.CopyrightLogoPosition;
import com.here.android.mpa.common.OnEngineInitListener;

/**
 * The map's fragment; init makes its map and calls back NONE.
 */
public class AndroidXMapFragment extends Fragment {
    private MapView mView;
    private Map mMap;
    private final MapGesture mGesture = new MapGesture();
    private final PositionIndicator mPositionIndicator = new PositionIndicator();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new MapView(inflater.getContext(), this);
        return mView;
    }

    public void init(ApplicationContext context, OnEngineInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            mMap = new Map(mView);
            listener.onEngineInitializationCompleted(OnEngineInitListener.Error.NONE);
        });
    }

    public Map getMap() {
        return mMap;
    }

    public MapGesture getMapGesture() {
        return mGesture;
    }

    public PositionIndicator getPositionIndicator() {
        return mPositionIndicator;
    }

    public void setCopyrightLogoPosition(CopyrightLogoPosition position) {
    }
}
