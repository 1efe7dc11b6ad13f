/*
 * Event posted by AuthManager.authenticateDriveAxle after the session cookie is set, carrying the
 * Authentication the DriveAxle server returned.
 */
package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

public class DriveAxleAuthSucceededEvent {
    private final Authentication mAuthentication;

    public DriveAxleAuthSucceededEvent(Authentication authentication) {
        mAuthentication = authentication;
    }

    public Authentication getAuthentication() {
        return mAuthentication;
    }
}
