/*
 * Instances come from backend responses: AuthManager passes Authentication.class to Backend.send
 * for login, verify and both DriveAxle calls. The outer fields are read only through getters,
 * while Bypass and HereCredentials expose public fields.
 */
package com.tordevio.sdk.auth;

/**
 * What the backend returns for a logged-in driver: the session token, the in-motion settings,
 * the theme, the bypass credentials and the map credentials.
 */
public class Authentication {
    private String username;
    private String token;
    /**
     * A primitive, so it can never be null; if unset it holds 0.
     */
    private float inMotionSpeedThreshold;
    private String inMotionLockMessage;
    private String inMotionOverrideMessage;
    private boolean driveAxleAuthenticated;
    private Theme theme;
    private Bypass bypass;
    private HereCredentials hereCredentials;

    /**
     * Only the color is carried, as a hex string exactly as received.
     */
    public static class Theme {
        private String primaryColorHex;

        public String getPrimaryColorHex() {
            return primaryColorHex;
        }
    }

    public static class Bypass {
        public String credentialId;
        public String credentialToken;
        public String vehicleId;
        public String driverId;
        public String serverUrl;
    }

    /**
     * Plain holder with public fields for the HERE SDK credentials.
     */
    public static class HereCredentials {
        public String appId;
        public String appCode;
        public String licenseKey;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public float getInMotionSpeedThreshold() {
        return inMotionSpeedThreshold;
    }

    public String getInMotionLockMessage() {
        return inMotionLockMessage;
    }

    public String getInMotionOverrideMessage() {
        return inMotionOverrideMessage;
    }

    public boolean isDriveAxleAuthenticated() {
        return driveAxleAuthenticated;
    }

    public Theme getTheme() {
        return theme;
    }

    public Bypass getBypass() {
        return bypass;
    }

    public HereCredentials getHereCredentials() {
        return hereCredentials;
    }
}
