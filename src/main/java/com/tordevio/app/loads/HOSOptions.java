package com.tordevio.app.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordevio.sdk.util.GsonRequest;

import java.util.Date;
import java.util.Objects;

/**
 * How the trip planner plans the driver's hours: the start time (null for now), the stop to start
 * from, and when driving must stop, as a time (duration) or as an offset in ms from the start
 * (durationModified, below 0 while unset). It travels in a Parcel as its JSON.
 */
public class HOSOptions implements Parcelable {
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GsonRequest.GSON.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HOSOptions> CREATOR = new Creator<HOSOptions>() {
        @Override
        public HOSOptions createFromParcel(Parcel in) {
            return GsonRequest.GSON.fromJson(in.readString(), HOSOptions.class);
        }

        @Override
        public HOSOptions[] newArray(int size) {
            return new HOSOptions[size];
        }
    };
}
