package com.tordevio.sdk.util;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.tordevio.sdk.auth.SessionManager;

import java.lang.reflect.Type;
import java.util.function.Consumer;

/**
 * Sends the SDK's calls to the backend at the config's base URL, with the session's headers.
 */
public class Backend {
    private static final String LOG_TAG = Backend.class.getCanonicalName();

    private final IConfig mConfig;
    private final RequestQueue mRequestQueue;
    private final SessionManager mSessionManager;

    public Backend(IConfig config, RequestQueue requestQueue, SessionManager sessionManager) {
        mConfig = config;
        mRequestQueue = requestQueue;
        mSessionManager = sessionManager;
    }

    /**
     * Either callback may be null. The answer is read as the given type. A path that is a whole
     * URL is called as it is.
     */
    public <T> void send(int method, String path, JsonElement body, Type type,
                         Consumer<T> onSuccess, Consumer<VolleyError> onFailure) {
        String url = path.startsWith("http") ? path : mConfig.getBaseUrl() + path;
        mRequestQueue.add(new GsonRequest<T>(method, url, type,
            UserAgent.createHeaders(mConfig, mSessionManager.getAuthentication()), body,
            response -> {
                if (onSuccess != null) onSuccess.accept(response);
            },
            error -> {
                Log.w(LOG_TAG, path + " failed: " + error);
                if (onFailure != null) onFailure.accept(error);
            }));
    }
}
