/*
 * Reads the app's tag, client key and server URLs from string resources on each call, so nothing
 * is cached and every getter goes through the context.
 */
package com.tordevio.app;

import android.content.Context;

import com.tordevio.sdk.util.IConfig;

/**
 * The app's settings, read from res/values/config.xml.
 */
public class Config implements IConfig {
    /**
     * AppComponent passes the application here, so resources resolve against the app context.
     */
    private final Context mContext;

    public Config(Context context) {
        mContext = context;
    }

    @Override
    public String getTag() {
        return mContext.getString(R.string.config_tag);
    }

    @Override
    public String getClientKey() {
        return mContext.getString(R.string.config_client_key);
    }

    @Override
    public String getBaseUrl() {
        return mContext.getString(R.string.config_base_url);
    }

    @Override
    public String getDriveAxleBaseUrl() {
        return mContext.getString(R.string.config_drive_axle_base_url);
    }
}
