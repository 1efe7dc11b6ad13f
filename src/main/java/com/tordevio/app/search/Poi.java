/*
 * Holds one point of interest as read from JSON, with getters only. equals and hashCode look at
 * key alone, so two POIs with the same key, or both with no key, count as one in sets and maps
 * whatever their other fields hold. CREATOR lets Android rebuild a Poi from a Parcel through
 * JsonParcelable.
 */
package com.tordevio.app.search;

import com.tordevio.sdk.util.JsonParcelable;

import java.util.Objects;

/**
 * A point of interest along a route, such as a truck stop. Two POIs are equal when their keys
 * are. It travels in a Parcel as its JSON.
 */
public class Poi extends JsonParcelable {
    private Long id;
    private String key;
    private String name;
    private String description;
    private String phone;
    /**
     * Plain doubles, so a missing coordinate reads as 0.0 rather than null.
     */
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

    /**
     * Given Poi.class and the array constructor, so the shared creator can build both single POIs
     * and Poi arrays.
     */
    public static final Creator<Poi> CREATOR = JsonParcelable.creator(Poi.class, Poi[]::new);
}
