/*
 * Wraps the backend's conversation, route, video, location and motion-agreement endpoints. It
 * keeps sync results and the driver's local records in one JsonStore named "conversations". sync
 * fetches screens and form versions, stores them with a timestamp and announces the outcome on the
 * EventBus. The getters and the screen loader read only from that store, so they return empty
 * results until a sync has succeeded. Route preferences and load changes are lists under their own
 * keys: each is reloaded, changed and put back whole. None of the POSTs passes an error handler of
 * its own.
 */
package com.tordevio.sdk.messaging;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.Loader;

import com.android.volley.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.messaging.dao.LoadChange;
import com.tordevio.sdk.messaging.dao.RoutePreference;
import com.tordevio.sdk.messaging.dao.Screen;
import com.tordevio.sdk.messaging.dao.Transaction;
import com.tordevio.sdk.messaging.dao.VideoEvent;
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
    /**
     * TypeTokens capture the generic list types that Gson and the store need to rebuild
     * List<Screen> and similar lists.
     */
    private static final Type SCREEN_LIST = new TypeToken<List<Screen>>() {}.getType();
    private static final Type FORM_VERSION_LIST = new TypeToken<List<FormVersion>>() {}.getType();
    private static final String KEY_SCREENS = "screens";
    private static final String KEY_FORM_VERSIONS = "form_versions";
    private static final String KEY_LAST_SYNCED = "last_synced";
    private static final Type PREFERENCE_LIST = new TypeToken<List<RoutePreference>>() {}.getType();
    private static final Type CHANGE_LIST = new TypeToken<List<LoadChange>>() {}.getType();
    private static final String KEY_ROUTE_PREFERENCES = "route_preferences";
    private static final String KEY_LOAD_CHANGES = "load_changes";

    private final Context mContext;
    private final Backend mBackend;
    private final EventBus mEventBus;
    private final JsonStore mStore;

    public ConversationManager(Context context, Backend backend, EventBus eventBus) {
        mContext = context;
        mBackend = backend;
        mEventBus = eventBus;
        // All keys live in this one store, which is why destroyEverything can wipe them with a
        // single clear.
        mStore = new JsonStore(context, "conversations");
    }

    /**
     * Fetches the conversation data; posts SynchronizeSucceededEvent or SynchronizeFailedEvent.
     */
    public void sync(boolean force) {
        Log.d(LOG_TAG, "sync(" + force + ")");
        // The store is written only inside the success callback: screens first, then form
        // versions, then the timestamp. hasEverSynced looks only at the timestamp, so it turns
        // true only after both lists were put.
        mBackend.<JsonObject>send(Request.Method.GET, "/conversations/sync", null, JsonObject.class, response -> {
            mStore.put(KEY_SCREENS, TreeSync.getGson().fromJson(response.get("screens"), SCREEN_LIST));
            mStore.put(KEY_FORM_VERSIONS, TreeSync.getGson().fromJson(response.get("formVersions"), FORM_VERSION_LIST));
            mStore.put(KEY_LAST_SYNCED, new Date());
            mEventBus.post(new SynchronizeSucceededEvent());
        }, error -> mEventBus.post(new SynchronizeFailedEvent()));
    }

    /**
     * The sync run when the app comes to the foreground.
     */
    public void syncForeground(boolean force) {
        // Delegates to sync unchanged.
        sync(force);
    }

    /**
     * Forgets everything kept: screens, form versions, route preferences and load changes.
     */
    public void destroyEverything() {
        // Also removes last_synced, so hasEverSynced returns false afterwards and getLastSynced
        // returns null.
        mStore.clear();
    }

    public boolean hasEverSynced() {
        return mStore.get(KEY_LAST_SYNCED, Date.class) != null;
    }

    public String getLastSynced() {
        Date date = mStore.get(KEY_LAST_SYNCED, Date.class);
        // Formatted with the device locale's short date and time styles.
        return date == null ? null : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }

    public List<Screen> getScreens() {
        List<Screen> screens = mStore.get(KEY_SCREENS, SCREEN_LIST);
        // Never returns null, so callers can iterate without a check.
        return screens == null ? new ArrayList<>() : screens;
    }

    /**
     * Delivers the stored screen of that code, or null.
     */
    public Loader<Screen> createScreenLoader(String code) {
        // The lookup runs when the loader loads, reading the store at that moment; code must be
        // non-null because it is the receiver of equals. The first matching screen in stored order
        // is delivered.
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
            // code may be null, in which case only the id is compared.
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
        // The form must already hold a form version, since its uuid is read here.
        body.addProperty("formVersionUuid", form.getFormVersion().getUuid());
        body.add("values", form.getValues());
        body.addProperty("loadOrderNumber", loadOrderNumber);
        // Only success posts an event; the saved transaction comes from the response, not from the
        // request body.
        mBackend.<Transaction>send(Request.Method.POST, "/conversations", body, Transaction.class,
            transaction -> mEventBus.post(new NewTransactionSavedEvent(transaction)), null);
    }

    /**
     * Records which screen of the app is in use.
     */
    public void saveRouteActivity(String activity, JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("activity", activity);
        body.add("data", data);
        // JsonElement as the response class lets any JSON body parse; no callbacks are given, so
        // the result is not used.
        mBackend.send(Request.Method.POST, "/route_activity", body, JsonElement.class, null, null);
    }

    public void saveVideoEvent(long videoId, VideoEvent.Type type) {
        JsonObject body = new JsonObject();
        body.addProperty("videoId", videoId);
        // Sends the enum constant's name, so renaming a constant changes what the backend
        // receives.
        body.addProperty("type", type.name());
        mBackend.send(Request.Method.POST, "/video_events", body, JsonElement.class, null, null);
    }

    /**
     * Keeps the driver's decision on a maneuver for the load and sends it to the backend.
     */
    public void saveRoutePreference(String loadId, String maneuverId, String maneuverJson, String decision,
                                    String description, String routeUuid) {
        RoutePreference preference = new RoutePreference(loadId, maneuverId, maneuverJson, decision, description, routeUuid);
        // The preference is appended and stored before the POST is sent, so getRoutePreferences
        // returns it however the request ends.
        List<RoutePreference> preferences = stored(KEY_ROUTE_PREFERENCES, PREFERENCE_LIST);
        preferences.add(preference);
        mStore.put(KEY_ROUTE_PREFERENCES, preferences);
        mBackend.send(Request.Method.POST, "/route_preferences", TreeSync.getGson().toJsonTree(preference),
            JsonElement.class, null, null);
    }

    public List<RoutePreference> getRoutePreferences(String loadId) {
        List<RoutePreference> preferences = new ArrayList<>();
        for (RoutePreference preference : this.<RoutePreference>stored(KEY_ROUTE_PREFERENCES, PREFERENCE_LIST)) {
            // Each stored preference needs a non-null loadId, because it is the receiver of
            // equals; a null argument matches nothing.
            if (preference.getLoadId().equals(loadId)) {
                preferences.add(preference);
            }
        }
        return preferences;
    }

    public void deleteRoutePreferences(String loadId) {
        List<RoutePreference> preferences = stored(KEY_ROUTE_PREFERENCES, PREFERENCE_LIST);
        // Removes every preference of the load, then writes the shortened list back; a load with
        // none leaves the list as it was.
        preferences.removeIf(preference -> preference.getLoadId().equals(loadId));
        mStore.put(KEY_ROUTE_PREFERENCES, preferences);
    }

    public void saveLoadChange(LoadChange change) {
        // Appending to the end is what keeps getLoadChanges in oldest-first order.
        List<LoadChange> changes = getLoadChanges();
        changes.add(change);
        mStore.put(KEY_LOAD_CHANGES, changes);
    }

    /**
     * The load changes kept, oldest first.
     */
    public List<LoadChange> getLoadChanges() {
        return stored(KEY_LOAD_CHANGES, CHANGE_LIST);
    }

    public void deleteLoadChanges(String loadId) {
        List<LoadChange> changes = getLoadChanges();
        // As with route preferences, each stored change needs a non-null loadId, or equals throws.
        changes.removeIf(change -> change.getLoadId().equals(loadId));
        mStore.put(KEY_LOAD_CHANGES, changes);
    }

    /**
     * Turns a missing key into a new empty list, so callers can add to or filter the result and
     * put it back.
     */
    private <T> List<T> stored(String key, Type type) {
        List<T> list = mStore.get(key, type);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * A location update for the load: the reading, or the error that stopped one.
     */
    public JsonObject createLocationUpdate(String loadReference, JsonElement reading, String error) {
        JsonObject update = new JsonObject();
        update.addProperty("loadId", loadReference);
        // Gson's JsonObject stores a null reading or a null error as JsonNull, so both keys are
        // always present in the update.
        update.add("reading", reading);
        update.addProperty("error", error);
        // The timestamp is serialized with the same Gson that sync uses to read, so dates share
        // one format.
        update.add("recordedAt", TreeSync.getGson().toJsonTree(new Date()));
        return update;
    }

    public void saveLocationUpdate(JsonObject update) {
        mBackend.send(Request.Method.POST, "/location_updates", update, JsonElement.class, null, null);
    }

    public void saveMotionAgreement(String agreement) {
        JsonObject body = new JsonObject();
        body.addProperty("agreement", agreement);
        // Only success posts MotionAgreementSavedEvent; a failed save posts nothing.
        mBackend.<JsonElement>send(Request.Method.POST, "/motion_agreements", body, JsonElement.class,
            response -> mEventBus.post(new MotionAgreementSavedEvent()), null);
    }

    public void clearMotionAgreements() {
        // A DELETE with no body and no callbacks, so its outcome is not reported.
        mBackend.send(Request.Method.DELETE, "/motion_agreements", null, JsonElement.class, null, null);
    }
}
