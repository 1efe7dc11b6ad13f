/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.mapping;

import java.util.ArrayList;
import java.util.List;

public class MapContainer extends MapObject {
    final List<MapObject> mObjects = new ArrayList<>();

    @Override
    public Type getType() {
        return Type.CONTAINER;
    }

    public void addMapObject(MapObject object) {
        mObjects.add(object);
    }

    public void removeAllMapObjects() {
        mObjects.clear();
    }

    public List<MapObject> getAllMapObjects() {
        return new ArrayList<>(mObjects);
    }

    public void setOverlayType(MapOverlayType type) {
    }
}
