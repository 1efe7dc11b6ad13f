/*
 * Stand-in for the Drivewyze bypass SDK, whose service cannot be had here. Only the members the
 * app calls.
 */
package com.drivewyze.model;

public interface GetDataCallback {
    void onDataReady(String propertyName, String data);
}
