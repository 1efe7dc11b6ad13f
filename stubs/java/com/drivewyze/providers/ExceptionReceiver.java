/*
 * Stand-in for the Drivewyze bypass SDK, whose service cannot be had here. Only the members the
 * app calls.
 */
package com.drivewyze.providers;

import android.util.Log;

import com.drivewyze.DriveException;

/**
 * Receives what goes wrong in the service; this base only logs it.
 */
public class ExceptionReceiver {
    public void receiveException(DriveException exception) {
        Log.w("DriveManager", "Exception: " + exception.getExceptionType());
    }
}
