package com.tordevio.app.loads;

public class StopMapActivity {
    /**
     * Whether the map's POI markers show at the current zoom.
     */
    public enum MarkerZoomState {
        FULL,
        HIDDEN
    }
}
