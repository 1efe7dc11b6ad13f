package com.tordevio.app.drivewyze;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies the GPX track the bypass service can replay out of the app's assets.
 */
public class ExtractAndroidAsset {
    private static final String LOG_TAG = ExtractAndroidAsset.class.getCanonicalName();
    private static final String GPX_ASSET = "drivewyze_track.gpx";

    /**
     * The path of the copy, or null when it can't be made.
     */
    public String extractGpxFile(Context context) {
        File file = new File(context.getFilesDir(), GPX_ASSET);
        try (InputStream in = context.getAssets().open(GPX_ASSET)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.w(LOG_TAG, "Could not extract " + GPX_ASSET, e);
            return null;
        }
    }
}
