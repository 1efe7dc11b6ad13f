/*
 * Handles each location broadcast by injecting its TrackingManager and asking it to check its
 * timers.
 */
package com.tordevio.app.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tordevio.sdk.util.inject.InjectingApplication;

import javax.inject.Inject;

/**
 * Receives the location updates TrackingManager asked for; each makes it check its timers.
 */
public class LocationReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = LocationReceiver.class.getCanonicalName();

    @Inject
    protected TrackingManager mTrackingManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection runs on every broadcast, before mTrackingManager is used below, because that
        // field is filled only by the inject call.
        Log.d(LOG_TAG, "Location update received");
        ((InjectingApplication) context.getApplicationContext()).getAppComponent().inject(this);
        mTrackingManager.checkTimers(false);
    }
}
