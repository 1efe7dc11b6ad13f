/*
 * One unlocked value and seven locked values, told apart by their suffixes.
 */
package com.tordevio.app.inmotion;

public enum InMotionState {
    UNLOCKED,
    LOCKED,
    LOCKED_STATUS_UNKNOWN,
    LOCKED_ALL_UNKNOWN,
    LOCKED_MOCK_LOCATIONS,
    LOCKED_GPS_OFF,
    LOCKED_GPS_UNKNOWN,
    LOCKED_GPS_DENIED
}
