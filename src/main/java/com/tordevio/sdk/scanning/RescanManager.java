/*
 * Keeps a local copy of the backend's rescan requests and turns changes between syncs into events
 * and notifications. synchronize fetches the whole list and compares each request with the stored
 * copy by id. A request whose status has changed to completed or declined posts the matching
 * event; a request not seen before with any other status gets a notification. The stored list is
 * then replaced and RescanRequestListChangedEvent is posted. createLoader reads that same stored
 * list from a JsonStore named rescans, keeping only pending requests.
 */
package com.tordevio.sdk.scanning;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.tordevio.app.R;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.sdk.scanning.event.RescanCompletedEvent;
import com.tordevio.sdk.scanning.event.RescanDeclinedEvent;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.tordevio.sdk.util.Backend;
import com.tordevio.sdk.util.JsonStore;
import com.tordevio.sdk.util.StorageLoader;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Synchronizes the backend's rescan requests. A new request is announced in a notification
 * whose id is the request's id + 4096; one that is completed or declined posts its event.
 */
public class RescanManager {
    /**
     * Generic list type for Gson, shared by the backend call and the store.
     */
    private static final Type REQUEST_LIST = new TypeToken<List<RescanRequest>>() {}.getType();
    private static final String KEY_REQUESTS = "requests";
    private static final String CHANNEL_ID = "Rescan Requests Channel";

    private final Context mContext;
    private final Backend mBackend;
    private final EventBus mEventBus;
    private final JsonStore mStore;

    public RescanManager(Context context, Backend backend, EventBus eventBus) {
        mContext = context;
        mBackend = backend;
        mEventBus = eventBus;
        mStore = new JsonStore(context, "rescans");
    }

    /**
     * No failure callback is given, so a failed call stores nothing and posts no event.
     */
    public void synchronize() {
        mBackend.<List<RescanRequest>>send(Request.Method.GET, "/rescan_requests", null, REQUEST_LIST, requests -> {
            List<RescanRequest> old = stored(false);
            // An empty answer arrives as null and is treated as an empty list, which then empties
            // storage.
            List<RescanRequest> fresh = requests == null ? new ArrayList<>() : requests;
            for (RescanRequest request : fresh) {
                RescanRequest before = find(old, request.getId());
                String status = request.getStatus();
                // Same status as last time means nothing new to announce. For example, stored
                // pending and fresh completed posts RescanCompletedEvent; a new request that is
                // already completed posts it too.
                if (before != null && status.equals(before.getStatus())) {
                    continue;
                }
                if (RescanRequest.STATUS_COMPLETED.equals(status)) {
                    mEventBus.post(new RescanCompletedEvent(request.getId()));
                } else if (RescanRequest.STATUS_DECLINED.equals(status)) {
                    mEventBus.post(new RescanDeclinedEvent(request.getId()));
                } else if (before == null) {
                    notify(request);
                }
            }
            // The list is replaced, not merged: requests missing from the answer are dropped from
            // storage and raise no event.
            mStore.put(KEY_REQUESTS, fresh);
            mEventBus.post(new RescanRequestListChangedEvent());
        }, null);
    }

    /**
     * Delivers the pending requests.
     */
    public Loader<List<RescanRequest>> createLoader(FragmentActivity activity) {
        // Reads storage on the loader's background thread each time the loader starts.
        return new StorageLoader<>(activity, () -> stored(true));
    }

    public void reset() {
        destroyEverything();
    }

    public void destroyEverything() {
        mStore.clear();
    }

    private void notify(RescanRequest request) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 (API 26); creating one with an existing id leaves it
        // in place, so this runs before each notification without making a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                mContext.getString(R.string.rescan_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent intent = PendingIntent.getActivity(mContext, 0,
            new Intent(mContext, LoadListActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // The id is the numeric request id plus 4096, so id "7" gives 4103 and a later notice for
        // the same request replaces it; a non-numeric id throws NumberFormatException.
        manager.notify(Integer.parseInt(request.getId()) + 4096, new NotificationCompat.Builder(mContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(mContext.getString(R.string.rescan_notification_title))
            .setContentText(request.getDescription())
            .setContentIntent(intent)
            .setAutoCancel(true)
            .build());
    }

    /**
     * With pendingOnly false, the whole stored list is returned for comparison; with true, only
     * requests whose status is "pending" are kept. When nothing is stored, the result is an empty
     * list, never null.
     */
    private List<RescanRequest> stored(boolean pendingOnly) {
        List<RescanRequest> requests = mStore.get(KEY_REQUESTS, REQUEST_LIST);
        List<RescanRequest> result = new ArrayList<>();
        for (RescanRequest request : requests == null ? new ArrayList<RescanRequest>() : requests) {
            if (!pendingOnly || RescanRequest.STATUS_PENDING.equals(request.getStatus())) {
                result.add(request);
            }
        }
        return result;
    }

    /**
     * Linear search by id that returns null when the id is absent; if ids repeat, the first match
     * wins.
     */
    private static RescanRequest find(List<RescanRequest> requests, String id) {
        for (RescanRequest request : requests) {
            if (request.getId().equals(id)) {
                return request;
            }
        }
        return null;
    }
}
