package com.tordevio.app.todo;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.tordevio.sdk.util.Backend;
import com.tordevio.sdk.util.JsonStore;

/**
 * Keeps the driver's to-dos from the backend in the app's storage.
 */
public class TodoManager {
    private final Backend mBackend;
    private final JsonStore mStore;

    public TodoManager(Context context, Backend backend) {
        mBackend = backend;
        mStore = new JsonStore(context, "todos");
    }

    public void synchronize() {
        // The store is written only in the success callback.
        mBackend.<JsonArray>send(Request.Method.GET, "/todos", null, JsonArray.class, todos -> mStore.put("todos", todos), null);
    }
}
