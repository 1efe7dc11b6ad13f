/*
 * Event posted by AuthManager.login on success, carrying the Authentication the backend returned
 * for the username and password.
 */
package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.Authentication;

public class LoginSucceededEvent {
    private final Authentication mAuthentication;

    public LoginSucceededEvent(Authentication authentication) {
        mAuthentication = authentication;
    }

    public Authentication getAuthentication() {
        return mAuthentication;
    }
}
