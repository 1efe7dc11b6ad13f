/*
 * Carries the chosen radius and layers between screens as a Parcelable, and lets the search dialog
 * replace both at once with set. The parcel holds the radius first and then the layer list, and
 * CREATOR reads them back in that same order.
 */
package com.tordevio.app.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The POI layers chosen for the route and the search radius in miles.
 */
public class SearchOptions implements Parcelable {
    private int mRadius;
    private ArrayList<String> mLayers;

    public SearchOptions(int radius, ArrayList<String> layers) {
        mRadius = radius;
        mLayers = layers;
    }

    public int getRadius() {
        return mRadius;
    }

    public ArrayList<String> getLayers() {
        return mLayers;
    }

    /**
     * Replaces the list reference, not its contents, so a list obtained earlier from getLayers
     * keeps the old layers.
     */
    public void set(int radius, ArrayList<String> layers) {
        mRadius = radius;
        mLayers = layers;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRadius);
        dest.writeStringList(mLayers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchOptions> CREATOR = new Creator<SearchOptions>() {
        @Override
        public SearchOptions createFromParcel(Parcel in) {
            int radius = in.readInt();
            // readStringList fills an existing list, so an empty one is created first.
            ArrayList<String> layers = new ArrayList<>();
            in.readStringList(layers);
            return new SearchOptions(radius, layers);
        }

        @Override
        public SearchOptions[] newArray(int size) {
            return new SearchOptions[size];
        }
    };
}
