package com.tordevio.app.loads.workflow;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tordevio.app.loads.command.LoadChangeCommand;
import com.tordevio.app.loads.event.LoadChangedEvent;
import com.tordevio.app.loads.event.ProcessWorkflowEvent;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.event.LoadWorkEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.LoadChange;
import com.tordevio.sdk.util.Backend;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.JsonStore;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The trip planner's work on a load: reading it with its route preferences, and saving the
 * driver's changes to it.
 */
public class WorkflowManager {
    private static final Type ACTION_LIST = new TypeToken<List<JsonObject>>() {}.getType();
    private static final String KEY_PENDING = "pending";

    private final LoadManager mLoadManager;
    private final ConversationManager mConversationManager;
    private final Backend mBackend;
    private final EventBus mEventBus;
    private final JsonStore mStore;
    private boolean mProcessing;

    public WorkflowManager(Context context, LoadManager loadManager, ConversationManager conversationManager,
                           Backend backend, EventBus eventBus) {
        mLoadManager = loadManager;
        mConversationManager = conversationManager;
        mBackend = backend;
        mEventBus = eventBus;
        mStore = new JsonStore(context, "workflow");
    }

    /**
     * Keeps the stop's workflow action, with the form version and values sent for it, as pending,
     * and posts ProcessWorkflowEvent to have it sent.
     */
    public synchronized void saveWorkflowAction(String loadId, Long stopNumber, String actionCode,
                                                String formVersionUuid, String values) {
        JsonObject action = new JsonObject();
        action.addProperty("uuid", UUID.randomUUID().toString());
        action.addProperty("loadId", loadId);
        action.addProperty("stopNumber", stopNumber);
        action.addProperty("action", actionCode);
        action.addProperty("formVersionUuid", formVersionUuid);
        action.add("values", values == null ? null : GsonRequest.GSON.fromJson(values, JsonObject.class));
        List<JsonObject> pending = pending();
        pending.add(action);
        mStore.put(KEY_PENDING, pending);
        mEventBus.post(new ProcessWorkflowEvent());
    }

    /**
     * Sends the pending workflow actions one after another; one the backend takes is no longer
     * pending, one it fails on stays for the next time. A run that had any then syncs the loads.
     */
    public synchronized void processAllPendingWorkflows() {
        if (mProcessing) {
            return;
        }
        List<JsonObject> pending = pending();
        mProcessing = !pending.isEmpty();
        send(pending, 0);
    }

    private void send(List<JsonObject> pending, int index) {
        if (index >= pending.size()) {
            mProcessing = false;
            if (!pending.isEmpty()) {
                mLoadManager.synchronize();
            }
            return;
        }
        JsonObject action = pending.get(index);
        mBackend.send(Request.Method.POST, "/workflow_actions", action, JsonElement.class, response -> {
            synchronized (this) {
                List<JsonObject> left = pending();
                left.removeIf(each -> each.get("uuid").equals(action.get("uuid")));
                mStore.put(KEY_PENDING, left);
            }
            send(pending, index + 1);
        }, error -> send(pending, index + 1));
    }

    public boolean isProcessing() {
        return mProcessing;
    }

    /**
     * Drops the pending workflow actions of the load.
     */
    public synchronized void deleteWorkflowActions(String loadId) {
        List<JsonObject> pending = pending();
        pending.removeIf(action -> action.get("loadId").getAsString().equals(loadId));
        mStore.put(KEY_PENDING, pending);
    }

    private List<JsonObject> pending() {
        List<JsonObject> pending = mStore.get(KEY_PENDING, ACTION_LIST);
        return pending == null ? new ArrayList<>() : pending;
    }

    /**
     * Posts LoadWorkEvent with the stored load and its route preferences.
     */
    public void getLoadAndPreferences(String loadId) {
        mEventBus.post(new LoadWorkEvent(mLoadManager.getLoad(loadId), mConversationManager.getRoutePreferences(loadId)));
    }

    /**
     * Sends the change to the backend; once saved it is kept and applied to the stored load, and
     * LoadChangedEvent carries the new load, or null when saving failed.
     */
    public void saveLoadChange(String loadId, Long stopNumber, LoadChangeCommand command) {
        LoadChange change = new LoadChange(UUID.randomUUID().toString(), loadId, stopNumber, command);
        mBackend.send(Request.Method.POST, "/load_changes", GsonRequest.GSON.toJsonTree(change), JsonElement.class,
            response -> {
                mConversationManager.saveLoadChange(change);
                mLoadManager.applyLoadChanges();
                mEventBus.post(new LoadChangedEvent(mLoadManager.getLoad(loadId), change));
            },
            error -> mEventBus.post(new LoadChangedEvent(null, change)));
    }
}
