package com.tordevio.sdk.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordevio.sdk.messaging.event.MotionAgreementSavedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.util.Backend;

import de.greenrobot.event.EventBus;

/**
 * Talks to the backend's conversation calls and keeps what the sync returns in the app's storage.
 */
public class ConversationManager {
    private static final String LOG_TAG = ConversationManager.class.getCanonicalName();
    private static final String PREF_LAST_SYNCED = "last_synced";

    private final Backend mBackend;
    private final EventBus mEventBus;
    private final SharedPreferences mStorage;

    public ConversationManager(Context context, Backend backend, EventBus eventBus) {
        mBackend = backend;
        mEventBus = eventBus;
        mStorage = context.getSharedPreferences("conversations", Context.MODE_PRIVATE);
    }

    /**
     * Fetches the conversation data; posts SynchronizeSucceededEvent or SynchronizeFailedEvent.
     */
    public void sync(boolean force) {
        Log.d(LOG_TAG, "sync(" + force + ")");
        mBackend.<JsonObject>send(Request.Method.GET, "/conversations/sync", null, JsonObject.class, response -> {
            mStorage.edit().putLong(PREF_LAST_SYNCED, System.currentTimeMillis()).apply();
            mEventBus.post(new SynchronizeSucceededEvent());
        }, error -> mEventBus.post(new SynchronizeFailedEvent()));
    }

    public void saveMotionAgreement(String agreement) {
        JsonObject body = new JsonObject();
        body.addProperty("agreement", agreement);
        mBackend.<JsonElement>send(Request.Method.POST, "/motion_agreements", body, JsonElement.class,
            response -> mEventBus.post(new MotionAgreementSavedEvent()), null);
    }

    public void clearMotionAgreements() {
        mBackend.send(Request.Method.DELETE, "/motion_agreements", null, JsonElement.class, null, null);
    }
}
