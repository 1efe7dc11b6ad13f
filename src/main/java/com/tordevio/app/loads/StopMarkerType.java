package com.tordevio.app.loads;

/**
 * What a marker of the trip planner's map stands for; kept in the marker's title.
 */
public enum StopMarkerType {
    USER_MARKER,
    START_MARKER,
    END_MARKER,
    POI_MARKER,
    USER_MARKER_UNSELECTED,
    START_MARKER_UNSELECTED,
    END_MARKER_UNSELECTED,
    POI_MARKER_UNSELECTED,
    GHOST_MARKER,
    RECOMMENDATION_MARKER
}
