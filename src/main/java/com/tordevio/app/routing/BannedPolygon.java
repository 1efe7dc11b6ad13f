package com.tordevio.app.routing;

import java.util.List;

/**
 * An area the route must keep out of, round a difficult maneuver.
 */
public class BannedPolygon {
    public List<DifficultManeuver.Position> points;
}
