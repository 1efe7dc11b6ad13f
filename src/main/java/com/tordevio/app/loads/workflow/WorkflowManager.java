package com.tordevio.app.loads.workflow;

import com.android.volley.Request;
import com.google.gson.JsonElement;
import com.tordevio.app.loads.command.LoadChangeCommand;
import com.tordevio.app.loads.event.LoadChangedEvent;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.event.LoadWorkEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.LoadChange;
import com.tordevio.sdk.util.Backend;
import com.tordevio.sdk.util.GsonRequest;

import de.greenrobot.event.EventBus;

import java.util.UUID;

/**
 * The trip planner's work on a load: reading it with its route preferences, and saving the
 * driver's changes to it.
 */
public class WorkflowManager {
    private final LoadManager mLoadManager;
    private final ConversationManager mConversationManager;
    private final Backend mBackend;
    private final EventBus mEventBus;

    public WorkflowManager(LoadManager loadManager, ConversationManager conversationManager, Backend backend,
                           EventBus eventBus) {
        mLoadManager = loadManager;
        mConversationManager = conversationManager;
        mBackend = backend;
        mEventBus = eventBus;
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
