/*
 * Converts a banned polygon's points, one by one, into SDK coordinates and then into a GeoPolygon
 * the SDK can use.
 */
package com.tordevio.app.routing

import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.GeoPolygon

class RouteUtil {
    companion object {
        fun convertPolygon(polygon: BannedPolygon): GeoPolygon =
            GeoPolygon(polygon.points.map { convertCoordinate(it) })

        fun convertCoordinate(position: DifficultManeuver.Position): GeoCoordinate =
            GeoCoordinate(position.lat, position.long)
    }
}
