/*
 * Bus event that carries the lock state InMotionDetector has just changed to.
 */
package com.tordevio.app.inmotion;

public class InMotionEvent {
    private final InMotionState mState;

    public InMotionEvent(InMotionState state) {
        mState = state;
    }

    public InMotionState getState() {
        return mState;
    }
}
