/*
 * Stand-in for the Drivewyze bypass SDK, whose service cannot be had here. Only the members the
 * app calls.
 */
package com.drivewyze;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.drivewyze.model.Location;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hands the device's locations to its listener, or replays the track points of a GPX file one a
 * second.
 */
public class LocationProvider {
    public interface LocationListener {
        void onLocationChange(Location location);

        void notifyDebugTravelEvent(String message, String codeName);
    }

    private static final Pattern TRACK_POINT = Pattern.compile("<trkpt\\s+lat=\"([-0-9.]+)\"\\s+lon=\"([-0-9.]+)\"");

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final android.location.LocationListener mDeviceListener = this::deliver;
    private LocationListener mListener;
    private String mGpxFilePath;

    LocationProvider(Context context) {
        mContext = context;
    }

    public void setListener(LocationListener listener) {
        mListener = listener;
    }

    void setGpxFilePath(String path) {
        mGpxFilePath = path;
    }

    @SuppressLint("MissingPermission")
    void start() {
        if (mGpxFilePath != null) {
            replay(track(), 0);
        } else {
            try {
                manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mDeviceListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                mListener.notifyDebugTravelEvent("No location permission", "noLocation");
            }
        }
    }

    void stop() {
        mHandler.removeCallbacksAndMessages(null);
        manager().removeUpdates(mDeviceListener);
    }

    private LocationManager manager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    private void deliver(android.location.Location location) {
        if (mListener != null) {
            mListener.onLocationChange(new Location(location.getTime(), location.getLatitude(), location.getLongitude(),
                location.getSpeed(), location.getBearing(), location.getAccuracy(), 1));
        }
    }

    private List<double[]> track() {
        List<double[]> points = new ArrayList<>();
        try {
            Matcher matcher = TRACK_POINT.matcher(new String(Files.readAllBytes(new File(mGpxFilePath).toPath())));
            while (matcher.find()) {
                points.add(new double[]{Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2))});
            }
        } catch (Exception e) {
            mListener.notifyDebugTravelEvent("Unreadable GPX file", "gpxFail");
        }
        return points;
    }

    private void replay(List<double[]> points, int index) {
        if (index < points.size() && mListener != null) {
            mListener.onLocationChange(new Location(System.currentTimeMillis(), points.get(index)[0], points.get(index)[1],
                25, 0, 5, 1));
            mHandler.postDelayed(() -> replay(points, index + 1), 1000);
        }
    }
}
