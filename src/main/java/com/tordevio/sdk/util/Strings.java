package com.tordevio.sdk.util;

public class Strings {
    /**
     * True for a string that holds more than white space.
     */
    public static boolean isValid(String value) {
        return value != null && value.trim().length() > 0;
    }
}
