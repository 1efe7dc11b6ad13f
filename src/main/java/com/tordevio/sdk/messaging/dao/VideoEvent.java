/*
 * Holds only a nested enum that tells COMPLETE apart from PARTIAL.
 */
package com.tordevio.sdk.messaging.dao;

public class VideoEvent {
    public enum Type {
        COMPLETE,
        PARTIAL
    }
}
