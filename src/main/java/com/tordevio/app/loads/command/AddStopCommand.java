/*
 * Builds a stop that the driver adds, from a bare point or from a POI's name and address. apply
 * gives it the load's next internal stop number and the change's uuid as creator. insert then
 * places it just before the last stop. AddViaCommand reuses insert, so both kinds of added point
 * keep the final destination last.
 */
package com.tordevio.app.loads.command;

import com.tordevio.app.search.Poi;
import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Stop;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a stop of the driver's at a point, or at a POI, before the load's last stop.
 */
public class AddStopCommand extends LoadChangeCommand {
    protected Coordinate location;
    protected Poi poi;
    protected String name;
    protected String address;
    protected String city;
    protected String state;
    protected String postalCode;

    public AddStopCommand(Coordinate location) {
        this.location = location;
    }

    public AddStopCommand(Coordinate location, Poi poi) {
        // The POI must not be null, since its fields are read right after.
        this(location);
        this.poi = poi;
        name = poi.getName();
        address = poi.getAddress();
        city = poi.getCity();
        state = poi.getState();
        postalCode = poi.getZip();
    }

    @Override
    public String getCommand() {
        return "add_stop";
    }

    @Override
    public void apply(Load load, Long stopNumber, String uuid) {
        Stop stop = new Stop();
        // apply ignores stopNumber: a new stop is told apart by its internal number and creator
        // uuid.
        stop.setInternalStopNumber(load.nextInternalStopNumber());
        stop.setName(name);
        stop.setAddress(address);
        stop.setCity(city);
        stop.setState(state);
        stop.setPostalCode(postalCode);
        stop.setLocation(location);
        stop.setPoiDetails(poi);
        stop.setUserStop(true);
        stop.setCreatorUuid(uuid);
        insert(load, stop);
    }

    static void insert(Load load, Stop stop) {
        // Works on a copy of the sorted list and hands it back through setStops. For [A,B,C],
        // index 2 gives [A,B,new,C]. For an empty list, max(-1,0) gives 0, so the stop becomes the
        // only one.
        List<Stop> stops = new ArrayList<>(load.getSortedStopList());
        stops.add(Math.max(stops.size() - 1, 0), stop);
        load.setStops(stops);
    }
}
