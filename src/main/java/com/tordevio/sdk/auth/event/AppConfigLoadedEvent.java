/*
 * Event that carries a loaded AppConfig; getConfig returns it as given to the constructor.
 */
package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.AppConfig;

public class AppConfigLoadedEvent {
    private final AppConfig mConfig;

    public AppConfigLoadedEvent(AppConfig config) {
        mConfig = config;
    }

    public AppConfig getConfig() {
        return mConfig;
    }
}
