package com.tordevio.app.navigation.event;

import com.tordevio.sdk.loads.Stop;

/**
 * Asks the trip planner to navigate to a stop that isn't one of the load's.
 */
public class NavigateToStopEvent {
    private final Stop mStop;

    public NavigateToStopEvent(Stop stop) {
        mStop = stop;
    }

    public Stop getStop() {
        return mStop;
    }
}
