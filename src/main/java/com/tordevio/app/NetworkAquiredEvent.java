package com.tordevio.app;

/**
 * Posted when the device's network comes back.
 */
public class NetworkAquiredEvent {
}
