/*
 * Event posted by AuthManager.verify on success, carrying the Authentication the backend returned
 * for the verified token.
 */
package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

public class VerifySucceededEvent {
    private final Authentication mAuthentication;

    public VerifySucceededEvent(Authentication authentication) {
        mAuthentication = authentication;
    }

    public Authentication getAuthentication() {
        return mAuthentication;
    }
}
