package com.tordevio.app.loads;

import com.tordevio.sdk.util.JsonParcelable;

import java.util.Date;
import java.util.Objects;

/**
 * How the trip planner plans the driver's hours: the start time (null for now), the stop to start
 * from, and when driving must stop, as a time (duration) or as an offset in ms from the start
 * (durationModified, below 0 while unset). It travels in a Parcel as its JSON.
 */
public class HOSOptions extends JsonParcelable {
    public long durationModified = -1;
    public Date startTime;
    public Date duration;
    public boolean showOnMap;
    public int startStopIndex;

    public HOSOptions() {
    }

    /**
     * A new start time or start stop changes the routes; the driving time alone does not.
     */
    public boolean needsNewRoute(HOSOptions other) {
        return startStopIndex != other.startStopIndex || !Objects.equals(startTime, other.startTime);
    }

    public static final Creator<HOSOptions> CREATOR = JsonParcelable.creator(HOSOptions.class, HOSOptions[]::new);
}
