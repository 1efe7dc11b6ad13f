/*
 * Holds a latitude and longitude pair that only the constructor sets, since there are no setters.
 */
package com.tordevio.sdk.loads;

public class Coordinate {
    private double lat;
    private double lng;

    public Coordinate(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
