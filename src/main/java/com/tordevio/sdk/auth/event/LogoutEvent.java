package com.tordevio.sdk.auth.event;

/**
 * Ends the session; the login screen opens with the message unless startLogin is false.
 */
public class LogoutEvent {
    private final String mMessage;
    private final boolean mStartLogin;

    public LogoutEvent(String message) {
        this(message, true);
    }

    public LogoutEvent(String message, boolean startLogin) {
        mMessage = message;
        mStartLogin = startLogin;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean getStartLogin() {
        return mStartLogin;
    }
}
