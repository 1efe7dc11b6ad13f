/*
 * Records one driver edit to a load in a form Gson can store: the command's name as a string and
 * the command object flattened to a JSON tree. getData reverses this by choosing the concrete
 * command class from the stored name. A command reads back only when the name it reports matches
 * one of the switch cases.
 */
package com.tordevio.sdk.messaging.dao;

import com.google.gson.JsonElement;
import com.tordevio.app.loads.command.AddStopCommand;
import com.tordevio.app.loads.command.AddViaCommand;
import com.tordevio.app.loads.command.IgnoreRecommendationCommand;
import com.tordevio.app.loads.command.LoadChangeCommand;
import com.tordevio.app.loads.command.MoveLocationCommand;
import com.tordevio.app.loads.command.MoveStopCommand;
import com.tordevio.sdk.util.GsonRequest;

/**
 * A change the driver made to a load, kept as the command's name and data.
 */
public class LoadChange {
    private String uuid;
    private String loadId;
    private Long stopNumber;
    private String command;
    private JsonElement data;

    public LoadChange(String uuid, String loadId, Long stopNumber, LoadChangeCommand command) {
        this.uuid = uuid;
        this.loadId = loadId;
        this.stopNumber = stopNumber;
        this.command = command.getCommand();
        // Flattened with GsonRequest.GSON, the same instance getData reads with, so both
        // directions use one set of rules.
        this.data = GsonRequest.GSON.toJsonTree(command);
    }

    public String getUuid() {
        return uuid;
    }

    public String getLoadId() {
        return loadId;
    }

    public Long getStopNumber() {
        return stopNumber;
    }

    public String getCommand() {
        return command;
    }

    /**
     * The command, read back by its name.
     */
    public LoadChangeCommand getData() {
        // A null command name makes this switch throw NullPointerException.
        switch (command) {
            case "add_stop":
                return GsonRequest.GSON.fromJson(data, AddStopCommand.class);
            case "add_via":
                return GsonRequest.GSON.fromJson(data, AddViaCommand.class);
            case "move_location":
                return GsonRequest.GSON.fromJson(data, MoveLocationCommand.class);
            case "move_stop":
                return GsonRequest.GSON.fromJson(data, MoveStopCommand.class);
            case "ignore_recommendation":
                return GsonRequest.GSON.fromJson(data, IgnoreRecommendationCommand.class);
            default:
                // An unknown name yields null, so callers must handle a change that cannot be read
                // back.
                return null;
        }
    }
}
