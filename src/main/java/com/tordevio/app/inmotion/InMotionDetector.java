/*
 * It also caches the last usable HOS status from DriverStatusManager so other screens can read it.
 * begin clears the state so the next setState always posts, checks permission, registers once for
 * GPS updates on the main looper, and posts GPS-off or unknown until a fix arrives. suspend drops
 * the listener, and reset also forgets the state and the agreement. setState posts only on a
 * change, so repeated fixes in the same band post nothing.
 */
package com.tordevio.app.inmotion;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.tordevio.sdk.messaging.event.MotionAgreementSavedEvent;

import de.greenrobot.event.EventBus;

/**
 * Watches the device's location and posts an InMotionEvent whenever the lock state changes:
 * LOCKED over the speed threshold, UNLOCKED under it, and a locked state for each way the
 * location can't be trusted. A saved motion agreement keeps it unlocked until the vehicle stops.
 */
public class InMotionDetector implements LocationListener, DriverStatusManager.Callback {
    private static final String LOG_TAG = InMotionDetector.class.getCanonicalName();

    private final Context mContext;
    private final EventBus mEventBus;
    private final DriverStatusManager mDriverStatusManager;
    /**
     * Null until the first setState after begin or reset, which forces that state to be posted.
     */
    private InMotionState mState;
    /**
     * Kept across FAILED fetches, so getHOS still returns the last good status.
     */
    private HOSInfo mHOS;
    /**
     * Compared against Location.getSpeed, which is in metres per second; with a threshold of 5, a
     * fix at 6 counts as moving.
     */
    private float mThreshold;
    /**
     * Prevents registering the listener twice, or removing it when it is not registered.
     */
    private boolean mListening;
    /**
     * Set when an agreement is saved and cleared by the next fix at or under the threshold.
     */
    private boolean mAgreementSaved;

    public InMotionDetector(Context context, EventBus eventBus, DriverStatusManager driverStatusManager) {
        mContext = context;
        mEventBus = eventBus;
        mDriverStatusManager = driverStatusManager;
        // Registered in the constructor, so the detector hears every fetch from the first one on.
        mDriverStatusManager.addCallback(this, "InMotionDetector");
        mEventBus.register(this);
    }

    public DriverStatusManager getDriverStatusManager() {
        return mDriverStatusManager;
    }

    public HOSInfo getHOS() {
        return mHOS;
    }

    @Override
    public void updateStatus(Boolean active, HOSInfo info) {
        // A FAILED status does not replace the cached one, but a null status clears it.
        if (info == null || info.getState() != HOSInfo.State.FAILED) {
            mHOS = info;
        }
    }

    /**
     * Starts listening and posts the state as it stands now.
     */
    public void begin(float threshold) {
        mThreshold = threshold;
        // Clearing the state makes the setState below post even if the state has not changed.
        mState = null;
        // Without fine location permission it locks and returns without listening; a later begin
        // can start listening once permission is granted.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            setState(InMotionState.LOCKED_GPS_DENIED);
            return;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (!mListening) {
            // Zero time and zero distance ask for every fix, which is delivered on the main
            // looper.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
            mListening = true;
        }
        // Before any fix arrives the state is locked: GPS off if the provider is disabled,
        // otherwise unknown until a speed is known.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            setState(InMotionState.LOCKED_GPS_OFF);
        } else {
            setState(InMotionState.LOCKED_GPS_UNKNOWN);
        }
    }

    public void suspend() {
        if (mListening) {
            ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            mListening = false;
        }
    }

    /**
     * Unlike suspend, it also forgets any agreement, so later fast fixes lock again.
     */
    public void reset() {
        suspend();
        mState = null;
        mAgreementSaved = false;
    }

    public void onEvent(MotionAgreementSavedEvent event) {
        mAgreementSaved = true;
        // Unlocks at once, without waiting for the next fix.
        setState(InMotionState.UNLOCKED);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Mock fixes lock regardless of speed or agreement.
        if (location.isFromMockProvider()) {
            setState(InMotionState.LOCKED_MOCK_LOCATIONS);
        } else if (location.getSpeed() > mThreshold) {
            setState(mAgreementSaved ? InMotionState.UNLOCKED : InMotionState.LOCKED);
        } else {
            // Stopping ends the agreement and announces this once, so the next time the vehicle
            // moves it locks again.
            if (mAgreementSaved) {
                mAgreementSaved = false;
                mEventBus.post(new MotionAgreementClearedEvent());
            }
            setState(InMotionState.UNLOCKED);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        setState(InMotionState.LOCKED_GPS_OFF);
    }

    @Override
    public void onProviderEnabled(String provider) {
        // A re-enabled GPS has no speed yet, so the state stays locked until the next fix.
        setState(InMotionState.LOCKED_GPS_UNKNOWN);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private void setState(InMotionState state) {
        // Enum constants compare by identity, and an unchanged state posts nothing.
        if (state != mState) {
            Log.d(LOG_TAG, "In motion state: " + state);
            mState = state;
            mEventBus.post(new InMotionEvent(state));
        }
    }
}
