package com.tordevio.app.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordevio.sdk.util.GsonRequest;

import java.util.Objects;

/**
 * A point of interest along a route, such as a truck stop. Two POIs are equal when their keys
 * are. It travels in a Parcel as its JSON.
 */
public class Poi implements Parcelable {
    private Long id;
    private String key;
    private String name;
    private String description;
    private String phone;
    private double lat;
    private double lng;
    private String icon_url;
    private String address;
    private String city;
    private String state;
    private String zip;

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Poi && Objects.equals(key, ((Poi) other).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GsonRequest.GSON.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Poi> CREATOR = new Creator<Poi>() {
        @Override
        public Poi createFromParcel(Parcel in) {
            return GsonRequest.GSON.fromJson(in.readString(), Poi.class);
        }

        @Override
        public Poi[] newArray(int size) {
            return new Poi[size];
        }
    };
}
