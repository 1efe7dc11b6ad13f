/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.common;

public abstract class ViewObject {
    public enum Type {
        USER_OBJECT
    }

    public Type getBaseType() {
        return Type.USER_OBJECT;
    }
}
