package com.tordevio.app.loads.command;

import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Stop;

/**
 * Moves a stop to a new point, or to a recommendation's point (its source record).
 */
public class MoveLocationCommand extends LoadChangeCommand {
    protected Coordinate location;
    protected String sourceRecord;
    protected Stop stop;

    public MoveLocationCommand(Coordinate location) {
        this.location = location;
    }

    public MoveLocationCommand(Coordinate location, String sourceRecord) {
        this(location);
        this.sourceRecord = sourceRecord;
    }

    /**
     * A stop of the driver's is sent whole, since the backend has no record of it.
     */
    public void setStop(Stop stop) {
        this.stop = stop;
    }

    @Override
    public String getCommand() {
        return "move_location";
    }

    @Override
    public void apply(Load load, Long stopNumber, String uuid) {
        for (Stop each : load.getSortedStopList()) {
            boolean match = stop != null ? each.getInternalStopNumber().equals(stop.getInternalStopNumber())
                : stopNumber != null && stopNumber.equals(each.getStopNumber());
            if (match) {
                each.setLocation(location);
            }
        }
    }
}
