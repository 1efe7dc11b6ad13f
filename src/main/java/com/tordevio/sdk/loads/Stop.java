package com.tordevio.sdk.loads;

/**
 * A stop of a load: where it is and who is there.
 */
public class Stop {
    private String name;
    private String address;
    private String city;
    private String state;
    private String postalCode;
    private Coordinate location;

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public Coordinate getLocation() {
        return location;
    }
}
