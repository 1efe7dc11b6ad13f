/*
 * Stand-in for the Drivewyze bypass SDK, whose service cannot be had here. Only the members the
 * app calls.
 */
package com.drivewyze.entities;

public class CredentialEntity {
    private String mId;

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    private String mToken;

    public void setToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
