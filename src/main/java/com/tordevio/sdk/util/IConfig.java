package com.tordevio.sdk.util;

/**
 * The app's settings that the SDK reads: its tag, the client key and the backend's URLs.
 */
public interface IConfig {
    String getTag();

    String getClientKey();

    String getBaseUrl();

    String getDriveAxleBaseUrl();
}
