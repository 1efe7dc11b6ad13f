/*
 * Stand-in for the Drivewyze bypass SDK, whose service cannot be had here. Only the members the
 * app calls.
 */
package com.drivewyze;

public class DriveException extends Exception {
    private final String mType;

    public DriveException(String type) {
        super(type);
        mType = type;
    }

    /**
     * "identFail" for a credential the service refuses, "HTTP" when it can't be reached.
     */
    public String getExceptionType() {
        return mType;
    }
}
