package com.tordevio.sdk.loads;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.tordevio.sdk.loads.event.LoadDeletedEvent;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.loads.event.ProcessLoadUpdatesEvent;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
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
    private static final Type LOAD_LIST = new TypeToken<List<Load>>() {}.getType();
    private static final String KEY_LOADS = "loads";
    private static final String KEY_LAST_SYNCED = "last_synced";

    private final Backend mBackend;
    private final EventBus mEventBus;
    private final JsonStore mStore;
    private List<Load> mLoads;

    public LoadManager(Context context, Backend backend, EventBus eventBus) {
        mBackend = backend;
        mEventBus = eventBus;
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
            populateLoadCacheIfNull();
            List<Load> fresh = loads == null ? new ArrayList<>() : loads;
            for (Load old : mLoads) {
                if (find(fresh, old.getId()) == null) {
                    Log.d(LOG_TAG, "Load dropped: " + old.getId());
                    mEventBus.post(new LoadDeletedEvent(old.getId()));
                }
            }
            store(fresh);
            mStore.put(KEY_LAST_SYNCED, new Date());
            mEventBus.post(new LoadListChangedEvent());
            mEventBus.post(new SynchronizeEndedEvent());
            for (Load load : fresh) {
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
            if (orderNumber.equals(load.getOrderNumber())) {
                return load;
            }
        }
        return null;
    }

    /**
     * Stores the load in place of the one with its id.
     */
    public void updateLoad(Load load) {
        populateLoadCacheIfNull();
        List<Load> loads = new ArrayList<>(mLoads);
        for (int i = 0; i < loads.size(); i++) {
            if (loads.get(i).getId().equals(load.getId())) {
                loads.set(i, load);
            }
        }
        store(loads);
    }

    /**
     * The loads whose location updates are on.
     */
    public List<Load> getLoadsWithUpdates() {
        populateLoadCacheIfNull();
        List<Load> loads = new ArrayList<>();
        for (Load load : mLoads) {
            if (load.isLocationUpdatesEnabled() && load.isLocationUpdatesActive()) {
                loads.add(load);
            }
        }
        return loads;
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
