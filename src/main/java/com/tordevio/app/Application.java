package com.tordevio.app;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.provider.Settings;

import com.tordevio.app.drivewyze.DrivewyzeHelper;
import com.tordevio.app.geotab.ClockService;
import com.tordevio.app.geotab.HOSService;
import com.tordevio.app.geotab.HOSUpdater;
import com.google.firebase.FirebaseApp;
import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

public class Application extends InjectingApplication {
    private AppComponent mAppComponent;
    private Authentication mAuthentication;
    private String mTintColor;
    private boolean mNavigating;
    private boolean mDriveServiceRunning;
    private AppConfigManager mAppConfigManager;
    private SessionEventListener mSessionEventListener;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppComponent = new AppComponent(this);
        // A stored identity is the session of a driver who logged in before.
        mAuthentication = Prefs.getIdentity(this);
        FirebaseApp.initializeApp(this);
        new HOSUpdater(this);
        mAppConfigManager = new AppConfigManager(this);
        mSessionEventListener = new SessionEventListener(this);
        ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(
            new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    EventBus.getDefault().post(new NetworkAquiredEvent());
                }
            });
    }

    /**
     * The login screen's config.
     */
    public AppConfigManager getAppConfigManager() {
        return mAppConfigManager;
    }

    @Override
    public AppComponent getAppComponent() {
        return mAppComponent;
    }

    public Authentication getAuthentication() {
        return mAuthentication;
    }

    /**
     * The session listener puts the new authentication on the session.
     */
    public void setAuthentication(Authentication authentication) {
        mAuthentication = authentication;
        if (mSessionEventListener != null) {
            mSessionEventListener.reinject();
        }
    }

    /**
     * The theme's colour, or the app's primary colour while none is set.
     */
    public String getTintColor() {
        if (mTintColor != null) {
            return mTintColor;
        }
        return String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.colorPrimary, null));
    }

    public void setTintColor(String tintColor) {
        mTintColor = tintColor;
    }

    /**
     * Starts the HOS clock: floating where the app may draw over others, else as a notification.
     */
    public void startHOSService() {
        startService(new Intent(this, Settings.canDrawOverlays(this) ? HOSService.class : ClockService.class));
    }

    public void stopHOSService() {
        stopService(new Intent(this, HOSService.class));
        stopService(new Intent(this, ClockService.class));
    }

    /**
     * Starts the weigh-station bypass service, replaying its GPX track where the setting says so.
     */
    public void startDriveService() {
        DrivewyzeHelper.startDrivewyzeServices(this, getResources().getBoolean(R.bool.drivewyze_use_gpx));
        mDriveServiceRunning = true;
    }

    public void stopDriveService() {
        DrivewyzeHelper.stopDrivewyzeServices(this);
        mDriveServiceRunning = false;
    }

    public boolean isDriveServiceRunning() {
        return mDriveServiceRunning;
    }

    /**
     * True while NavigationActivity runs a route.
     */
    public boolean isNavigating() {
        return mNavigating;
    }

    public void setNavigating(boolean navigating) {
        mNavigating = navigating;
    }
}
