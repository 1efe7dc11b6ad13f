package com.tordevio.sdk.scanning;

import android.content.Context;

import java.io.File;

/**
 * The documents the driver scans, kept in the app's documents folder.
 */
public class DocumentManager {
    private final File mFolder;

    public DocumentManager(Context context) {
        mFolder = new File(context.getFilesDir(), "documents");
    }

    /**
     * Deletes every stored document.
     */
    public void destroyEverything() {
        File[] documents = mFolder.listFiles();
        if (documents != null) {
            for (File document : documents) {
                document.delete();
            }
        }
    }
}
