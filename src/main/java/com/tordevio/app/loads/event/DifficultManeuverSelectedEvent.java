/*
 * Carries the difficult maneuver that was selected, handed over as it was given.
 */
package com.tordevio.app.loads.event;

import com.tordevio.app.routing.DifficultManeuver;

public class DifficultManeuverSelectedEvent {
    private final DifficultManeuver mManeuver;

    public DifficultManeuverSelectedEvent(DifficultManeuver maneuver) {
        mManeuver = maneuver;
    }

    public DifficultManeuver getManeuver() {
        return mManeuver;
    }
}
