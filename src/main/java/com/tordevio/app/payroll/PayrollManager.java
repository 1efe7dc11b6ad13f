/*
 * Keeps the driver's paychecks in a JSON store named payroll. synchronize fetches them from the
 * backend; on success it stores the list and the sync time and posts PayrollChangedEvent, and on
 * failure it posts SynchronizeFailedEvent and leaves the store unchanged. getLastSynced and the
 * loaders from createLoader read the stored data back, and a loader gives nothing when the data is
 * older than the time it was asked for.
 */
package com.tordevio.app.payroll;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.loads.event.PayrollChangedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.util.Backend;
import com.tordevio.sdk.util.JsonStore;
import com.tordevio.sdk.util.StorageLoader;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Synchronizes the driver's paychecks from the backend into the app's storage.
 */
public class PayrollManager {
    /**
     * Captures the generic list type, so the backend and the store can turn JSON into
     * List<LineItem> and back.
     */
    private static final Type PAYCHECK_LIST = new TypeToken<List<LineItem>>() {}.getType();
    private static final String KEY_PAYCHECKS = "paychecks";
    private static final String KEY_LAST_SYNCED = "last_synced";

    private final Backend mBackend;
    private final EventBus mEventBus;
    private final JsonStore mStore;

    public PayrollManager(Context context, Backend backend, EventBus eventBus) {
        mBackend = backend;
        mEventBus = eventBus;
        mStore = new JsonStore(context, "payroll");
    }

    public void synchronize() {
        mBackend.<List<LineItem>>send(Request.Method.GET, "/paychecks", null, PAYCHECK_LIST, paychecks -> {
            mStore.put(KEY_PAYCHECKS, paychecks);
            // Written after the paychecks, and only on success, so the stored time marks the list
            // just stored.
            mStore.put(KEY_LAST_SYNCED, new Date());
            mEventBus.post(new PayrollChangedEvent());
        }, error -> mEventBus.post(new SynchronizeFailedEvent()));
    }

    /**
     * The time of the last successful sync, "Never" before any.
     */
    public String getLastSynced() {
        Date date = mStore.get(KEY_LAST_SYNCED, Date.class);
        // Short date and time in the device's default locale.
        return date == null ? "Never" : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }

    /**
     * Delivers the stored paychecks when they were synced at or after since (ms), else null.
     */
    public AsyncTaskLoader<List<LineItem>> createLoader(Context context, long since) {
        return new StorageLoader<>(context, () -> {
            Date synced = mStore.get(KEY_LAST_SYNCED, Date.class);
            // Example: data synced at 5,000 ms gives the stored list for since 4,000 and null for
            // since 6,000; having never synced also gives null.
            return synced == null || synced.getTime() < since ? null : mStore.get(KEY_PAYCHECKS, PAYCHECK_LIST);
        });
    }
}
