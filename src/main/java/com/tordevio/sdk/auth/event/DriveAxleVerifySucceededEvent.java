/*
 * Event posted by AuthManager.verifyDriveAxle on success, carrying the Authentication the
 * DriveAxle server returned from its verify call.
 */
package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

public class DriveAxleVerifySucceededEvent {
    private final Authentication mAuthentication;

    public DriveAxleVerifySucceededEvent(Authentication authentication) {
        mAuthentication = authentication;
    }

    public Authentication getAuthentication() {
        return mAuthentication;
    }
}
