/*
 * AsyncTaskLoader that runs the given Callable off the main thread each time loading starts and
 * hands its result to the loader's callbacks.
 */
package com.tordevio.sdk.util;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.concurrent.Callable;

/**
 * A loader that reads the SDK's storage in the background.
 */
public class StorageLoader<T> extends AsyncTaskLoader<T> {
    private final Callable<T> mRead;

    public StorageLoader(Context context, Callable<T> read) {
        super(context);
        mRead = read;
    }

    @Override
    protected void onStartLoading() {
        // Always reloads on start; no earlier result is cached.
        forceLoad();
    }

    @Override
    public T loadInBackground() {
        try {
            return mRead.call();
        } catch (Exception e) {
            // Checked exceptions from the read are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
