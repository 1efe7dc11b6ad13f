/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's location from its GPS provider.
 */
public class PositioningManager implements LocationListener {
    public enum LocationMethod {
        GPS_NETWORK
    }

    public enum LocationStatus {
        AVAILABLE,
        OUT_OF_SERVICE,
        TEMPORARILY_UNAVAILABLE
    }

    public interface OnPositionChangedListener {
        void onPositionUpdated(LocationMethod method, GeoPosition position, boolean isMapMatched);

        void onPositionFixChanged(LocationMethod method, LocationStatus status);
    }

    private static final PositioningManager sInstance = new PositioningManager();
    private final List<WeakReference<OnPositionChangedListener>> mListeners = new ArrayList<>();
    private boolean mActive;

    public static PositioningManager getInstance() {
        return sInstance;
    }

    private LocationManager manager() {
        return (LocationManager) ApplicationContext.sContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public boolean start(LocationMethod method) {
        try {
            // Only the GPS provider is used and the method argument is ignored; in HERE,
            // GPS_NETWORK also draws on network positions.
            manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
            mActive = true;
        } catch (SecurityException e) {
            mActive = false;
        }
        return mActive;
    }

    public void stop() {
        manager().removeUpdates(this);
        mActive = false;
    }

    public boolean isActive() {
        return mActive;
    }

    public void addListener(WeakReference<OnPositionChangedListener> listener) {
        mListeners.add(listener);
    }

    public void removeListener(OnPositionChangedListener listener) {
        mListeners.removeIf(reference -> reference.get() == null || reference.get() == listener);
    }

    @SuppressLint("MissingPermission")
    public GeoPosition getLastKnownPosition() {
        Location location = manager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return new GeoPosition(location == null ? null : new GeoCoordinate(location.getLatitude(), location.getLongitude()));
    }

    public LocationStatus getLocationStatus(LocationMethod method) {
        if (!manager().isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationStatus.OUT_OF_SERVICE;
        }
        return getLastKnownPosition().isValid() ? LocationStatus.AVAILABLE : LocationStatus.TEMPORARILY_UNAVAILABLE;
    }

    @Override
    public void onLocationChanged(Location location) {
        GeoPosition position = new GeoPosition(new GeoCoordinate(location.getLatitude(), location.getLongitude()));
        for (WeakReference<OnPositionChangedListener> reference : new ArrayList<>(mListeners)) {
            if (reference.get() != null) {
                // Every update is reported as GPS_NETWORK and never map-matched, since this stub
                // does no map matching.
                reference.get().onPositionUpdated(LocationMethod.GPS_NETWORK, position, false);
            }
        }
    }

    /**
     * Fix changes never reach listeners here: these callbacks are empty and onPositionFixChanged
     * is never called.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
