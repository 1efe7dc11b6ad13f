/*
 * Stand-in for J2V8's V8Object over a Rhino object (see V8). Only the members the app calls.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Object {
    protected final V8 mRuntime;
    protected final Scriptable mObject;

    V8Object(V8 runtime, Scriptable object) {
        mRuntime = runtime;
        mObject = object;
    }

    public boolean isUndefined() {
        return mObject == null;
    }

    public String[] getKeys() {
        Object[] ids = mObject.getIds();
        String[] keys = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            keys[i] = ids[i].toString();
        }
        return keys;
    }

    public Object get(String key) {
        return mRuntime.wrap(ScriptableObject.getProperty(mObject, key));
    }

    /**
     * Calls this object's function of that name; its result must be an object.
     */
    public V8Object executeObjectFunction(String name, V8Array parameters) {
        Function function = (Function) ScriptableObject.getProperty(mObject, name);
        return (V8Object) mRuntime.wrap(function.call(mRuntime.mContext, mRuntime.mScope, mObject, parameters.arguments()));
    }

    public void release() {
    }
}
