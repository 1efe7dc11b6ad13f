/*
 * Stand-in for the Foreground library (not served): only the members the app calls. The app is
 * in the foreground while one of its activities is started, and goes to the background a moment
 * after the last one stops.
 */
package com.sjl.foreground;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Foreground implements Application.ActivityLifecycleCallbacks {
    private static final long BACKGROUND_DELAY = 500;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    public interface Binding {
        void unbind();
    }

    private static Foreground sInstance;

    private final Application mApplication;
    private final List<Listener> mListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mToBackground = this::toBackground;
    private int mStarted;
    private boolean mForeground;

    private Foreground(Application application) {
        mApplication = application;
    }

    /**
     * Follows the application's activities; once per application.
     */
    public static Foreground init(Application application) {
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new Foreground(application);
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    /**
     * Before init has run, this gives null in this stub, unlike the Foreground library, which
     * throws IllegalStateException.
     */
    public static Foreground get() {
        return sInstance;
    }

    public Binding addListener(Listener listener) {
        mListeners.add(listener);
        return () -> mListeners.remove(listener);
    }

    public boolean isForeground() {
        return mForeground;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStarted++;
        mHandler.removeCallbacks(mToBackground);
        if (!mForeground) {
            mForeground = true;
            for (Listener listener : new ArrayList<>(mListeners)) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStarted--;
        if (mStarted == 0) {
            mHandler.postDelayed(mToBackground, BACKGROUND_DELAY);
        }
    }

    private void toBackground() {
        if (mStarted == 0 && mForeground) {
            mForeground = false;
            for (Listener listener : new ArrayList<>(mListeners)) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
