/*
 * Pairs a load with its route preferences as an immutable event payload. The constructor keeps
 * both references as given, without copying or null checks.
 */
package com.tordevio.sdk.loads.event;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.messaging.dao.RoutePreference;

import java.util.List;

/**
 * A stored load with its route preferences, for the trip planner.
 */
public class LoadWorkEvent {
    private final Load mLoad;
    private final List<RoutePreference> mPreferences;

    public LoadWorkEvent(Load load, List<RoutePreference> preferences) {
        mLoad = load;
        mPreferences = preferences;
    }

    public Load getLoad() {
        return mLoad;
    }

    public List<RoutePreference> getPreferences() {
        return mPreferences;
    }
}
