/*
 * Moves one stop, found through the load by its creator uuid, to a new index in the sorted stop
 * list. If no stop has that creator, nothing changes.
 */
package com.tordevio.app.loads.command;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Stop;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a stop of the driver's, found by its creator uuid, to another place in the order.
 */
public class MoveStopCommand extends LoadChangeCommand {
    protected String creatorUuid;
    protected int position;

    public MoveStopCommand(String creatorUuid, int position) {
        this.creatorUuid = creatorUuid;
        this.position = position;
    }

    public String getCreatorUuid() {
        return creatorUuid;
    }

    @Override
    public String getCommand() {
        return "move_stop";
    }

    @Override
    public void apply(Load load, Long stopNumber, String uuid) {
        Stop stop = load.getStopByCreator(creatorUuid);
        if (stop != null) {
            List<Stop> stops = new ArrayList<>(load.getSortedStopList());
            // Removing the stop first makes the target index count among the other stops.
            stops.remove(stop);
            // The position is clamped to 0..size. For [A,B,C,D], moving A to 5 gives [B,C,D,A],
            // and -1 puts the stop first.
            stops.add(Math.min(Math.max(position, 0), stops.size()), stop);
            load.setStops(stops);
        }
    }
}
