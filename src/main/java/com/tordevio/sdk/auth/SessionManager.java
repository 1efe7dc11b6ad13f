package com.tordevio.sdk.auth;

/**
 * Holds the authentication of the running session.
 */
public class SessionManager {
    private Authentication mAuthentication;

    public Authentication getAuthentication() {
        return mAuthentication;
    }

    public void setAuthentication(Authentication authentication) {
        mAuthentication = authentication;
    }
}
