package com.tordevio.app.inmotion;

/**
 * Posted when the vehicle stops while a motion agreement is saved.
 */
public class MotionAgreementClearedEvent {
}
