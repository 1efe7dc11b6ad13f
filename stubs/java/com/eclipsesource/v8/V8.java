/*
 * Stand-in for J2V8's V8 runtime, whose builds hold only Android or x86 native code. It hands
 * the script on to Mozilla Rhino, which runs on any CPU. Only the members the app calls.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class V8 {
    final Context mContext;
    final ScriptableObject mScope;

    private V8() {
        mContext = Context.enter();
        mContext.setOptimizationLevel(-1);
        mContext.setLanguageVersion(Context.VERSION_ES6);
        mScope = mContext.initStandardObjects();
    }

    /**
     * A runtime for the calling thread, which must release it.
     */
    public static V8 createV8Runtime() {
        return new V8();
    }

    public void executeVoidScript(String script) {
        mContext.evaluateString(mScope, script, "script", 1, null);
    }

    public V8Object getObject(String key) {
        return (V8Object) wrap(mScope.get(key, mScope));
    }

    /**
     * Calls the global function of that name.
     */
    public Object executeFunction(String name, V8Array parameters) {
        Function function = (Function) mScope.get(name, mScope);
        return wrap(function.call(mContext, mScope, mScope, parameters.arguments()));
    }

    public void release() {
        Context.exit();
    }

    /**
     * A JavaScript value as J2V8 hands it out: arrays and objects wrapped, whole numbers as
     * Integer, other values as Java values.
     */
    Object wrap(Object value) {
        if (value instanceof NativeArray) {
            return new V8Array(this, (NativeArray) value);
        } else if (value instanceof Scriptable && !(value instanceof Function)) {
            return new V8Object(this, (Scriptable) value);
        } else if (value == Undefined.instance || value == Scriptable.NOT_FOUND) {
            return new V8Object(this, null);
        } else if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            if (number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE) {
                return (int) number;
            }
            return number;
        } else if (value instanceof CharSequence) {
            return value.toString();
        }
        return value;
    }
}
