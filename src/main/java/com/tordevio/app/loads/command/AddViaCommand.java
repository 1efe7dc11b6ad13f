/*
 * Adds a via point the route must pass, named "Via", with only a location, through
 * AddStopCommand.insert.
 */
package com.tordevio.app.loads.command;

import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Stop;

/**
 * Adds a point the route must pass through, before the load's last stop.
 */
public class AddViaCommand extends LoadChangeCommand {
    protected Coordinate location;

    public AddViaCommand(Coordinate location) {
        this.location = location;
    }

    @Override
    public String getCommand() {
        return "add_via";
    }

    @Override
    public void apply(Load load, Long stopNumber, String uuid) {
        Stop stop = new Stop();
        stop.setInternalStopNumber(load.nextInternalStopNumber());
        stop.setName("Via");
        stop.setLocation(location);
        stop.setVia(true);
        stop.setUserStop(true);
        stop.setCreatorUuid(uuid);
        // The shared insert puts it before the last stop, or alone into an empty list.
        AddStopCommand.insert(load, stop);
    }
}
