package com.tordevio.sdk.auth.event;

/**
 * The stored identity could not be verified; a bad login means the backend refused it.
 */
public class VerifyFailedEvent {
    private final boolean mBadLogin;

    public VerifyFailedEvent(boolean badLogin) {
        mBadLogin = badLogin;
    }

    public boolean isBadLogin() {
        return mBadLogin;
    }
}
