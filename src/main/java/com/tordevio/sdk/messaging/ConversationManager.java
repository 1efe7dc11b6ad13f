package com.tordevio.sdk.messaging;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.Loader;

import com.android.volley.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.messaging.dao.Screen;
import com.tordevio.sdk.messaging.dao.Transaction;
import com.tordevio.sdk.messaging.event.MotionAgreementSavedEvent;
import com.tordevio.sdk.messaging.event.NewTransactionSavedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.messaging.forms.internal.TreeSync;
import com.tordevio.sdk.util.Backend;
import com.tordevio.sdk.util.JsonStore;
import com.tordevio.sdk.util.StorageLoader;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Talks to the backend's conversation calls and keeps what the sync returns, the screens and the
 * form versions, in the app's storage.
 */
public class ConversationManager {
    private static final String LOG_TAG = ConversationManager.class.getCanonicalName();
    private static final Type SCREEN_LIST = new TypeToken<List<Screen>>() {}.getType();
    private static final Type FORM_VERSION_LIST = new TypeToken<List<FormVersion>>() {}.getType();
    private static final String KEY_SCREENS = "screens";
    private static final String KEY_FORM_VERSIONS = "form_versions";
    private static final String KEY_LAST_SYNCED = "last_synced";

    private final Context mContext;
    private final Backend mBackend;
    private final EventBus mEventBus;
    private final JsonStore mStore;

    public ConversationManager(Context context, Backend backend, EventBus eventBus) {
        mContext = context;
        mBackend = backend;
        mEventBus = eventBus;
        mStore = new JsonStore(context, "conversations");
    }

    /**
     * Fetches the conversation data; posts SynchronizeSucceededEvent or SynchronizeFailedEvent.
     */
    public void sync(boolean force) {
        Log.d(LOG_TAG, "sync(" + force + ")");
        mBackend.<JsonObject>send(Request.Method.GET, "/conversations/sync", null, JsonObject.class, response -> {
            mStore.put(KEY_SCREENS, TreeSync.getGson().fromJson(response.get("screens"), SCREEN_LIST));
            mStore.put(KEY_FORM_VERSIONS, TreeSync.getGson().fromJson(response.get("formVersions"), FORM_VERSION_LIST));
            mStore.put(KEY_LAST_SYNCED, new Date());
            mEventBus.post(new SynchronizeSucceededEvent());
        }, error -> mEventBus.post(new SynchronizeFailedEvent()));
    }

    public boolean hasEverSynced() {
        return mStore.get(KEY_LAST_SYNCED, Date.class) != null;
    }

    public String getLastSynced() {
        Date date = mStore.get(KEY_LAST_SYNCED, Date.class);
        return date == null ? null : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }

    public List<Screen> getScreens() {
        List<Screen> screens = mStore.get(KEY_SCREENS, SCREEN_LIST);
        return screens == null ? new ArrayList<>() : screens;
    }

    /**
     * Delivers the stored screen of that code, or null.
     */
    public Loader<Screen> createScreenLoader(String code) {
        return new StorageLoader<>(mContext, () -> {
            for (Screen screen : getScreens()) {
                if (code.equals(screen.getCode())) {
                    return screen;
                }
            }
            return null;
        });
    }

    /**
     * The stored form version with that id, or else the one with that code; null when neither.
     */
    public FormVersion getFormVersion(long id, String code) {
        List<FormVersion> versions = mStore.get(KEY_FORM_VERSIONS, FORM_VERSION_LIST);
        for (FormVersion version : versions == null ? new ArrayList<FormVersion>() : versions) {
            if (version.getId() == id || (code != null && code.equals(version.getCode()))) {
                return version;
            }
        }
        return null;
    }

    /**
     * Sends the form's values as a new conversation; posts NewTransactionSavedEvent with the
     * transaction the backend saved.
     */
    public void saveNewConversation(FormFragment form, String loadOrderNumber) {
        JsonObject body = new JsonObject();
        body.addProperty("formVersionUuid", form.getFormVersion().getUuid());
        body.add("values", form.getValues());
        body.addProperty("loadOrderNumber", loadOrderNumber);
        mBackend.<Transaction>send(Request.Method.POST, "/conversations", body, Transaction.class,
            transaction -> mEventBus.post(new NewTransactionSavedEvent(transaction)), null);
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
