/*
 * Keeps the driver's loads in a JsonStore named loads and in an in-memory list, and rebuilds them
 * from the backend on synchronize. Two lists are stored: the loads as synced, and the shown loads.
 * applyLoadChanges derives the shown loads from the synced ones plus the conversation's load
 * changes. synchronize carries the driver's local choices onto each kept load and stores the new
 * list under both keys. It then fetches route analysis scripts and posts its events. Reads go
 * through populateLoadCacheIfNull.
 */
package com.tordevio.sdk.loads;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.android.volley.Request;
import com.tordevio.app.loads.event.ApplyLoadChangesEvent;
import com.google.gson.reflect.TypeToken;
import com.tordevio.sdk.loads.event.LoadDeletedEvent;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.loads.event.ProcessLoadUpdatesEvent;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.LoadChange;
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
 * Synchronizes the driver's loads from the backend into the app's storage and reads them back.
 */
public class LoadManager {
    private static final String LOG_TAG = LoadManager.class.getCanonicalName();
    /**
     * Captures the generic List<Load> type, which a class literal cannot express, so the store and
     * backend can build typed lists.
     */
    private static final Type LOAD_LIST = new TypeToken<List<Load>>() {}.getType();
    private static final String KEY_LOADS = "loads";
    /** The loads as the backend last gave them, before the driver's load changes. */
    private static final String KEY_SYNCED = "synced";
    private static final String KEY_LAST_SYNCED = "last_synced";

    /**
     * Prefix for one stored entry per script url, so each url keeps its own cached script.
     */
    private static final String KEY_SCRIPT = "script:";

    private final Backend mBackend;
    private final EventBus mEventBus;
    private final ConversationManager mConversationManager;
    private final JsonStore mStore;
    /**
     * Cache of the stored loads. It is null until the first read or store, and destroyEverything
     * sets it back to null.
     */
    private List<Load> mLoads;

    public LoadManager(Context context, Backend backend, EventBus eventBus, ConversationManager conversationManager) {
        mBackend = backend;
        mEventBus = eventBus;
        mConversationManager = conversationManager;
        mStore = new JsonStore(context, "loads");
    }

    /**
     * What a loads loader delivers: the loads, and whether non-active ones were left out.
     */
    public static class LoaderResult {
        private final List<Load> mLoads;
        private final boolean mHidingNonActiveLoads;

        LoaderResult(List<Load> loads, boolean hidingNonActiveLoads) {
            mLoads = loads;
            mHidingNonActiveLoads = hidingNonActiveLoads;
        }

        public List<Load> getLoads() {
            return mLoads;
        }

        public boolean isHidingNonActiveLoads() {
            return mHidingNonActiveLoads;
        }
    }

    public void synchronize() {
        mBackend.<List<Load>>send(Request.Method.GET, "/loads", null, LOAD_LIST, loads -> {
            // Filled first because the loop below walks mLoads and would fail on null before the
            // first read.
            populateLoadCacheIfNull();
            List<Load> fresh = loads == null ? new ArrayList<>() : loads;
            // Loads missing from the new answer are reported as deleted, and loads still present
            // take over the driver's local choices. For example, old [A, B] and new [B, C] post a
            // delete for A and copy B's choices, while C keeps the backend's values.
            for (Load old : mLoads) {
                Load kept = find(fresh, old.getId());
                if (kept == null) {
                    Log.d(LOG_TAG, "Load dropped: " + old.getId());
                    mEventBus.post(new LoadDeletedEvent(old.getId()));
                } else {
                    keepDriverChoices(old, kept);
                }
            }
            // The new list becomes both the shown loads and the synced base that applyLoadChanges
            // starts from.
            store(fresh);
            mStore.put(KEY_SYNCED, fresh);
            mStore.put(KEY_LAST_SYNCED, new Date());
            for (Load load : fresh) {
                if (load.getRouteAnalysisJavascriptUrl() != null) {
                    fetchJavascript(load.getRouteAnalysisJavascriptUrl());
                }
            }
            // Posted once both lists are stored, ahead of LoadListChangedEvent and
            // SynchronizeEndedEvent.
            mEventBus.post(new ApplyLoadChangesEvent());
            mEventBus.post(new LoadListChangedEvent());
            mEventBus.post(new SynchronizeEndedEvent());
            for (Load load : fresh) {
                // Posted at most once per sync, however many loads have location updates enabled;
                // the check is on enabled, not active.
                if (load.isLocationUpdatesEnabled()) {
                    mEventBus.post(new ProcessLoadUpdatesEvent());
                    break;
                }
            }
        }, error -> mEventBus.post(new SynchronizeFailedEvent()));
    }

    /**
     * The time of the last successful sync, null before any.
     */
    public String getLastSynced() {
        Date date = mStore.get(KEY_LAST_SYNCED, Date.class);
        // Formatted as a short date and time in the device's default locale.
        return date == null ? null : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }

    public Loader<LoaderResult> createLoader(FragmentActivity activity) {
        return new StorageLoader<>(activity, () -> new LoaderResult(stored(), false));
    }

    /**
     * Only the loads whose active flag matches.
     */
    public Loader<LoaderResult> createLoader(FragmentActivity activity, boolean active) {
        return new StorageLoader<>(activity, () -> {
            List<Load> all = stored();
            List<Load> matching = new ArrayList<>();
            for (Load load : all) {
                if (load.isActive() == active) {
                    matching.add(load);
                }
            }
            // The flag is true only when active loads were requested and some loads did not match.
            // For example, 5 stored loads with 3 active give 3 loads and true; requesting inactive
            // loads always gives false.
            return new LoaderResult(matching, active && matching.size() < all.size());
        });
    }

    public Load getLoad(String id) {
        populateLoadCacheIfNull();
        return find(mLoads, id);
    }

    public Load getLoadByOrderNumber(String orderNumber) {
        populateLoadCacheIfNull();
        for (Load load : mLoads) {
            // orderNumber must not be null, since equals is called on it; the first load with that
            // number wins.
            if (orderNumber.equals(load.getOrderNumber())) {
                return load;
            }
        }
        return null;
    }

    /**
     * Stores the load in place of the one with its id, as synced too, so that applying the load
     * changes again keeps it.
     */
    public synchronized void updateLoad(Load load) {
        populateLoadCacheIfNull();
        // replace returns a new list, and store makes it both the stored list and the cached list.
        store(replace(mLoads, load));
        List<Load> synced = mStore.get(KEY_SYNCED, LOAD_LIST);
        if (synced != null) {
            mStore.put(KEY_SYNCED, replace(synced, load));
        }
    }

    /**
     * What the driver set on this device stays on the load the backend gives again.
     */
    private static void keepDriverChoices(Load old, Load fresh) {
        // Carries over only the location update state, its time and each stop's weather flag.
        // Stops are matched by internal stop number, and a stop that is new in the fresh load
        // keeps the backend's value.
        fresh.setLocationUpdatesActive(old.isLocationUpdatesActive());
        fresh.setLocationUpdatedAt(old.getLocationUpdatedAt());
        for (Stop stop : old.getSortedStopList()) {
            Stop kept = fresh.getStopByInternal(stop.getInternalStopNumber());
            if (kept != null) {
                kept.setShowWeather(stop.isShowWeather());
            }
        }
    }

    private static List<Load> replace(List<Load> loads, Load load) {
        List<Load> replaced = new ArrayList<>(loads);
        for (int i = 0; i < replaced.size(); i++) {
            // Every entry with the same id is replaced, not just the first. A load whose id is
            // absent leaves the copy unchanged.
            if (replaced.get(i).getId().equals(load.getId())) {
                replaced.set(i, load);
            }
        }
        return replaced;
    }

    /**
     * The loads whose location updates are on.
     */
    public List<Load> getLoadsWithUpdates() {
        populateLoadCacheIfNull();
        List<Load> loads = new ArrayList<>();
        for (Load load : mLoads) {
            // Both the backend's enabled flag and the driver's active flag must be true.
            if (load.isLocationUpdatesEnabled() && load.isLocationUpdatesActive()) {
                loads.add(load);
            }
        }
        return loads;
    }

    /**
     * The route analysis script at that url, as last fetched; null while it has never been
     * fetched, in which case it is fetched now for the next time.
     */
    public String getJavascript(String url) {
        if (url == null) {
            return null;
        }
        String script = mStore.get(KEY_SCRIPT + url, String.class);
        // The first call for a url returns null and starts a fetch, whose answer is stored for
        // later calls. Each call made before that answer arrives starts another fetch.
        if (script == null) {
            fetchJavascript(url);
        }
        return script;
    }

    private void fetchJavascript(String url) {
        mBackend.<String>send(Request.Method.GET, url, null, String.class, script -> mStore.put(KEY_SCRIPT + url, script), null);
    }

    /**
     * Makes the stored loads the synced ones with the kept load changes applied, but for those
     * the backend has applied already.
     */
    public synchronized void applyLoadChanges() {
        List<Load> loads = mStore.get(KEY_SYNCED, LOAD_LIST);
        // With no synced list, the shown loads serve as the base.
        if (loads == null) {
            loads = stored();
        }
        for (LoadChange change : mConversationManager.getLoadChanges()) {
            Load load = find(loads, change.getLoadId());
            // A change is skipped when its load is gone or the backend lists the change's uuid as
            // already applied. A null applied list counts as none applied.
            if (load != null && (load.getLoadChangesApplied() == null || !load.getLoadChangesApplied().contains(change.getUuid()))) {
                change.getData().apply(load, change.getStopNumber(), change.getUuid());
            }
        }
        // Only the shown loads are written here; KEY_SYNCED is not put back.
        store(loads);
    }

    public synchronized void populateLoadCacheIfNull() {
        if (mLoads == null) {
            mLoads = stored();
        }
    }

    /**
     * Forgets the loads and the sync time, as for a new login.
     */
    public void reset() {
        destroyEverything();
    }

    public synchronized void destroyEverything() {
        // Clearing the store and dropping the cache together means the next read rebuilds the
        // cache from storage, which stored turns into an empty list when nothing is found.
        mStore.clear();
        mLoads = null;
    }

    private synchronized void store(List<Load> loads) {
        mStore.put(KEY_LOADS, loads);
        mLoads = loads;
    }

    private List<Load> stored() {
        List<Load> loads = mStore.get(KEY_LOADS, LOAD_LIST);
        return loads == null ? new ArrayList<>() : loads;
    }

    private static Load find(List<Load> loads, String id) {
        for (Load load : loads) {
            if (load.getId().equals(id)) {
                return load;
            }
        }
        return null;
    }
}
