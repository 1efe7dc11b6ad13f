package com.tordevio.sdk.auth.event;

/**
 * The backend refused the username and password, or could not be reached.
 */
public class LoginFailedEvent {
    private final boolean mBadLogin;

    public LoginFailedEvent(boolean badLogin) {
        mBadLogin = badLogin;
    }

    public boolean isBadLogin() {
        return mBadLogin;
    }
}
