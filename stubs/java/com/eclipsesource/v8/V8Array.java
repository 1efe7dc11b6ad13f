/*
 * Stand-in for J2V8's V8Array over a Rhino array (see V8). Only the members the app calls.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;

public class V8Array extends V8Object {
    public V8Array(V8 runtime) {
        this(runtime, (NativeArray) runtime.mContext.newArray(runtime.mScope, 0));
    }

    V8Array(V8 runtime, NativeArray array) {
        super(runtime, array);
    }

    private NativeArray array() {
        return (NativeArray) mObject;
    }

    public V8Array push(String value) {
        array().put((int) array().getLength(), array(), value);
        return this;
    }

    public V8Array push(V8Object value) {
        array().put((int) array().getLength(), array(), value.mObject);
        return this;
    }

    public int length() {
        return (int) array().getLength();
    }

    public Object get(int index) {
        return mRuntime.wrap(array().get(index, array()));
    }

    Object[] arguments() {
        Object[] arguments = new Object[length()];
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = array().get(i, array());
        }
        return arguments;
    }

    @Override
    public String toString() {
        return Context.toString(array());
    }
}
