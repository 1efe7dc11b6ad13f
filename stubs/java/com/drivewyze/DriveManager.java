/*
 * Stand-in for the Drivewyze bypass SDK, whose service cannot be had here. Only the members the
 * app calls.
 */
package com.drivewyze;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.drivewyze.entities.EntityInfo;
import com.drivewyze.model.GetDataCallback;
import com.drivewyze.model.Location;
import com.drivewyze.providers.ExceptionReceiver;
import com.drivewyze.providers.PropertyChangedObserver;

import java.util.Locale;

/**
 * The bypass service's manager. start checks the credential and then reports "bypassReady"
 * through the property observer; a missing credential raises "identFail" and a missing server
 * "HTTP" through the exception receiver. Both arrive on the main thread after start returns.
 * Its screens show as a plain message with the last location it was given.
 */
public class DriveManager {
    private final String mServerUrl;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LocationProvider mLocationProvider;
    private PropertyChangedObserver mObserver;
    private ExceptionReceiver mExceptionReceiver;
    private EntityInfo mEntityInfo;
    private Location mLocation;
    private boolean mStarted;
    private boolean mReady;

    public DriveManager(String serverUrl, Context context) {
        mServerUrl = serverUrl;
        mContext = context;
        mLocationProvider = new LocationProvider(context);
    }

    public void setOption(String name, String value) {
        if ("gpxFilePath".equals(name)) {
            mLocationProvider.setGpxFilePath(value);
        }
    }

    public void start(EntityInfo entityInfo) {
        mEntityInfo = entityInfo;
        mStarted = true;
        mHandler.post(() -> {
            if (entityInfo.getCredential() == null || entityInfo.getCredential().getId() == null
                    || entityInfo.getCredential().getToken() == null) {
                fail("identFail");
            } else if (mServerUrl == null || !mServerUrl.startsWith("http")) {
                fail("HTTP");
            } else if (mStarted) {
                mReady = true;
                mLocationProvider.start();
                if (mObserver != null) {
                    mObserver.PropertyChanged("bypassReady", "false", "true");
                }
            }
        });
    }

    private void fail(String type) {
        if (mExceptionReceiver != null) {
            mExceptionReceiver.receiveException(new DriveException(type));
        }
    }

    public void stop() {
        mStarted = false;
        mReady = false;
        mLocationProvider.stop();
    }

    public void close() {
        stop();
        mObserver = null;
        mExceptionReceiver = null;
    }

    public boolean isReady() {
        return mReady;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public LocationProvider getLocationProvider() {
        return mLocationProvider;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public void setPropertyChangedObserver(PropertyChangedObserver observer) {
        mObserver = observer;
    }

    public void setExceptionReceiver(ExceptionReceiver receiver) {
        mExceptionReceiver = receiver;
    }

    /**
     * The entity info, as "credential/vehicle/driver" ids.
     */
    public void getData(String name, GetDataCallback callback) {
        if ("entityInfo".equals(name) && mEntityInfo != null) {
            callback.onDataReady(name, mEntityInfo.getCredential().getId() + "/" + mEntityInfo.getVehicle().getId()
                + "/" + mEntityInfo.getDriver().getId());
        }
    }

    public void showScreen(String screen, String title) {
        String where = mLocation == null ? "no location yet"
            : String.format(Locale.US, "at %.4f, %.4f", mLocation.getLatitude(), mLocation.getLongitude());
        Toast.makeText(mContext, "Bypass " + title + ": " + where, Toast.LENGTH_LONG).show();
    }
}
