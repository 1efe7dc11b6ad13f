/*
 * Stand-in for the Drivewyze bypass SDK, whose service cannot be had here. Only the members the
 * app calls.
 */
package com.drivewyze.providers;

public interface PropertyChangedObserver {
    void PropertyChanged(String property, String oldValue, String newValue);
}
