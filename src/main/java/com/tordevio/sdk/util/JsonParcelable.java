/*
 * Lets a subclass cross a Parcel as one JSON string written with the shared GSON. Each subclass
 * exposes a CREATOR built by creator(), which parses that string back into its class.
 */
package com.tordevio.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.function.IntFunction;

/**
 * A Parcelable that travels in a Parcel as its JSON.
 */
public abstract class JsonParcelable implements Parcelable {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GsonRequest.GSON.toJson(this));
    }

    @Override
    public int describeContents() {
        // Zero because nothing special, such as a file descriptor, is marshalled.
        return 0;
    }

    /**
     * The CREATOR of a JsonParcelable class.
     */
    public static <T> Creator<T> creator(Class<T> type, IntFunction<T[]> array) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                return GsonRequest.GSON.fromJson(in.readString(), type);
            }

            @Override
            public T[] newArray(int size) {
                return array.apply(size);
            }
        };
    }
}
