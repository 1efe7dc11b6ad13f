/*
 * Downloads the application configuration as JSON from the configured base URL and reports the
 * outcome on the event bus. Construction injects the config, event bus and request queue and reads
 * the client key and base URL from the config. execute queues one request: success posts a loaded
 * event, a 4xx reply posts a failed event, and other errors reschedule execute with a growing
 * delay until the retry limit. The shared attempt counter links these calls and is reset on
 * success, on final failure and by clearRetryCount.
 */
package com.tordevio.sdk.auth;

import android.app.Application;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.event.AppConfigFailedEvent;
import com.tordevio.sdk.auth.event.AppConfigLoadedEvent;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class AppConfigManager{
    private static final String LOG_TAG = AppConfigManager.class.getCanonicalName();

    private static final int MAX_RETRY = 4;
    /**
     * Milliseconds; the delay before a retry is the attempt count times this value.
     */
    private static final int RETRY_INTERVAL = 3000; // 3 sec

    @Inject protected IConfig mConfig;
    @Inject protected EventBus mEventBus;
    @Inject protected RequestQueue mRequestQueue;

    /**
     * Counts consecutive failed requests; it is updated from Volley callbacks and read again by
     * retries started from timer threads.
     */
    private int mRequestAttempts = 0;
    private String baseUrl;
    private String clientKey;
    private String version;

    protected Application mApplication;

    public AppConfigManager(final Application application) {
        mApplication = application;
        ((InjectingApplication) application).getAppComponent().inject(this);

        // Read only after injection, since mConfig is null until inject returns.
        clientKey = mConfig.getClientKey();
        baseUrl = mConfig.getBaseUrl();
    }

    /**
     * Reset the retry count to 0. Retries are limited to MAX_RETRY
     * until the count is cleared again.
     */
    public void clearRetryCount() {
        mRequestAttempts = 0;
    }

    /**
     * Download the configuration for an application
     */
    public void execute() {
        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Accept", "application/json");

        String url = baseUrl + "/apps/platform" + "/config";
        Log.d(LOG_TAG, "AppConfig Url: " + url);
        GsonRequest<AppConfig> request = new GsonRequest<>(
            url,
            AppConfig.class,
            headers,
            new Response.Listener<AppConfig>() {
                @Override
                public void onResponse(AppConfig config) {
                    Log.d(LOG_TAG, "Got response from AppConfig service: " + config.usernameLabel);
                    AppConfigManager.this.mEventBus.post(new AppConfigLoadedEvent(config));
                    mRequestAttempts = 0;
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(LOG_TAG, "Error response from AppConfig service: ", error);
                    // A missing network response (timeout or no connection) or a 5xx status counts
                    // as retryable; only 400 to 499 fails at once.
                    if (error.networkResponse != null &&
                        error.networkResponse.statusCode >= 400 &&
                        error.networkResponse.statusCode < 500 ) {
                        // client error: don't retry
                        AppConfigManager.this.mEventBus.post(new AppConfigFailedEvent());
                        mRequestAttempts = 0;
                    }
                    else {
                        // Trace: the first failure sets 1 and retries after 3000 ms, the second
                        // after 6000 ms and the third after 9000 ms; the fourth reaches MAX_RETRY
                        // and posts the failed event, so there are four requests in all.
                        mRequestAttempts++;

                        // try it up to MAX_RETRY, then give up
                        if (mRequestAttempts < MAX_RETRY) {
                            // Each retry creates its own Timer, and the task runs execute on that
                            // timer's background thread.
                            Timer t = new Timer();
                            t.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                AppConfigManager.this.execute();
                                            }
                                        }, (mRequestAttempts * RETRY_INTERVAL));
                        }
                        else {
                            AppConfigManager.this.mEventBus.post(new AppConfigFailedEvent());
                            mRequestAttempts = 0;
                        }

                        error.printStackTrace();
                    }
                }
            }
        );
        mRequestQueue.add(request);
    }
}
