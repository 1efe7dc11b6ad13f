package com.tordevio.sdk.messaging.forms.internal;

import com.google.gson.Gson;
import com.tordevio.sdk.util.GsonRequest;

public class TreeSync {
    /**
     * The Gson that reads screens and forms.
     */
    public static Gson getGson() {
        return GsonRequest.GSON;
    }
}
