/*
 * Holds one maneuver as Gson reads it from JSON, filling the private fields directly; the class
 * has getters only. Identity rests on id alone, so lists and maps of maneuvers match the analysis
 * script's copies against the driver's choices.
 */
package com.tordevio.app.routing;

import java.util.List;
import java.util.Objects;

/**
 * A turn or passage a truck should not take, as the route analysis finds it. Two maneuvers are
 * equal when their ids are.
 */
public class DifficultManeuver {
    public enum Type {
        VIEW,
        AVOID,
        IGNORE
    }

    public static class Position {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        /**
         * Returns lng; Kotlin code reads it as the property long, as RouteUtil does.
         */
        public double getLong() {
            return lng;
        }
    }

    private String id;
    private String code;
    private String description;
    private String streetViewUrl;
    private Position position;
    private List<BannedPolygon> bannedPolygons;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getStreetViewUrl() {
        return streetViewUrl;
    }

    public Position getPosition() {
        return position;
    }

    public List<BannedPolygon> getBannedPolygons() {
        return bannedPolygons;
    }

    @Override
    public boolean equals(Object other) {
        // Two maneuvers that both have a null id are equal as well, since Objects.equals treats
        // two nulls as equal.
        return other instanceof DifficultManeuver && Objects.equals(id, ((DifficultManeuver) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
