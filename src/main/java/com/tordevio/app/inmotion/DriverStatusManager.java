package com.tordevio.app.inmotion;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.tordevio.app.geotab.event.DriverActionEvent;
import com.tordevio.sdk.util.Backend;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * While active, fetches the driver's HOS status from the backend every minute and hands it to
 * its callbacks. A failed fetch hands on a status in the FAILED state; one that asks the driver to
 * act posts DriverActionEvent.
 */
public class DriverStatusManager {
    private static final String LOG_TAG = DriverStatusManager.class.getCanonicalName();
    private static final long REFRESH_INTERVAL = 60 * 1000;

    public interface Callback {
        void updateStatus(Boolean active, HOSInfo info);
    }

    private final Backend mBackend;
    private final Map<Callback, String> mCallbacks = new LinkedHashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRefresh = this::refresh;
    private boolean mActive;

    public DriverStatusManager(Backend backend) {
        mBackend = backend;
    }

    public void addCallback(Callback callback, String tag) {
        mCallbacks.put(callback, tag);
    }

    /**
     * The manager stops once its last callback is gone.
     */
    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
        if (mCallbacks.isEmpty()) {
            mActive = false;
            mHandler.removeCallbacks(mRefresh);
        }
    }

    public boolean isActive() {
        return mActive;
    }

    public void begin() {
        mActive = true;
        refresh();
    }

    /**
     * Fetches the status now, and again a minute later while active.
     */
    public void refresh() {
        mHandler.removeCallbacks(mRefresh);
        mBackend.<HOSInfo>send(Request.Method.GET, "/hos/status", null, HOSInfo.class,
            this::deliver, error -> deliver(new HOSInfo(HOSInfo.State.FAILED)));
    }

    private void deliver(HOSInfo info) {
        Log.d(LOG_TAG, "HOS status: " + (info == null ? null : info.getState()));
        if (info != null && info.isAction()) {
            EventBus.getDefault().post(new DriverActionEvent());
        }
        for (Map.Entry<Callback, String> entry : new LinkedHashMap<>(mCallbacks).entrySet()) {
            entry.getKey().updateStatus(mActive, info);
        }
        if (mActive) {
            mHandler.postDelayed(mRefresh, REFRESH_INTERVAL);
        }
    }
}
