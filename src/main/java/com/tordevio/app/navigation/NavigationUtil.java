package com.tordevio.app.navigation;

import com.here.android.mpa.common.GeoCoordinate;
import com.tordevio.app.navigation.event.NavigateToStopEvent;
import com.tordevio.app.search.Poi;
import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.loads.Stop;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class NavigationUtil {
    private static final double METRES_PER_MILE = 1609.344;

    /**
     * Null for a stop without a location.
     */
    public static GeoCoordinate getGeoCoordinate(Stop stop) {
        return getGeoCoordinate(stop.getLocation());
    }

    public static GeoCoordinate getGeoCoordinate(Coordinate coordinate) {
        return coordinate == null ? null : new GeoCoordinate(coordinate.getLat(), coordinate.getLng());
    }

    public static Coordinate getCoordinate(GeoCoordinate coordinate) {
        return new Coordinate(coordinate.getLatitude(), coordinate.getLongitude());
    }

    /**
     * Builds a stop for the POI, numbered with its id, and hands it to the trip planner to
     * navigate to. Does nothing without a POI.
     */
    public static void createStopFromPoi(Poi poi) {
        if (poi == null) {
            return;
        }
        Stop stop = new Stop();
        stop.setStopNumber(poi.getId());
        stop.setName(poi.getName());
        stop.setAddress(poi.getAddress());
        stop.setCity(poi.getCity());
        stop.setState(poi.getState());
        stop.setPostalCode(poi.getZip());
        stop.setLocation(new Coordinate(poi.getLat(), poi.getLng()));
        EventBus.getDefault().post(new NavigateToStopEvent(stop));
    }

    /**
     * Metres as miles, e.g. "12.3 mi".
     */
    public static String formatDistance(int metres) {
        return String.format(Locale.US, "%.1f mi", metres / METRES_PER_MILE);
    }

    /**
     * Seconds as hours and minutes, e.g. "2 h 5 min", or "45 min" under an hour.
     */
    public static String formatDuration(long seconds) {
        long minutes = Math.round(seconds / 60.0);
        return minutes >= 60 ? (minutes / 60) + " h " + (minutes % 60) + " min" : minutes + " min";
    }
}
