package com.tordevio.sdk.auth;

/**
 * How the backend configures the app for its client: the label of the login's username field.
 */
public class AppConfig {
    public String usernameLabel;
}
