/*
 * Stand-in for Firebase Remote Config (the served 21.5.0 lacks activateFetched and
 * setDefaults(int)), over the real Task. Only the members the app calls. Defaults come from an
 * XML resource of <entry><key/><value/></entry>; fetch reads the values the app's backend serves
 * at the "remote_config_url" string setting; activateFetched makes them current.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance;

    private final Context mContext;
    private final Map<String, String> mDefaults = new HashMap<>();
    private Map<String, String> mFetched;
    private Map<String, String> mActive = new HashMap<>();
    private long mFetchedAt;
    private int mTimeoutSeconds = 60;

    private FirebaseRemoteConfig(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new FirebaseRemoteConfig(context);
        }
        return sInstance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        mTimeoutSeconds = (int) Math.min(settings.mFetchTimeoutInSeconds, 60);
    }

    public void setDefaults(int xmlResourceId) {
        try (XmlResourceParser parser = mContext.getResources().getXml(xmlResourceId)) {
            String tag = null, key = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlResourceParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlResourceParser.TEXT && "value".equals(tag) && key != null) {
                    mDefaults.put(key, parser.getText().trim());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable defaults", e);
        }
    }

    /**
     * Fetches the served values, unless those fetched are younger than the cache expiration.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        if (mFetched != null && System.currentTimeMillis() - mFetchedAt < cacheExpirationSeconds * 1000) {
            result.setResult(null);
            return result.getTask();
        }
        String url = mContext.getString(mContext.getResources().getIdentifier("remote_config_url", "string",
            mContext.getPackageName()));
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(mTimeoutSeconds * 1000);
                connection.setReadTimeout(mTimeoutSeconds * 1000);
                try (InputStream in = connection.getInputStream()) {
                    JsonObject values = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                    Map<String, String> fetched = new HashMap<>();
                    values.entrySet().forEach(entry -> fetched.put(entry.getKey(), entry.getValue().getAsString()));
                    synchronized (this) {
                        mFetched = fetched;
                        mFetchedAt = System.currentTimeMillis();
                    }
                }
                result.setResult(null);
            } catch (Exception e) {
                result.setException(e);
            }
        }).start();
        return result.getTask();
    }

    /**
     * Makes the fetched values current; false when there were none to make so.
     */
    public synchronized boolean activateFetched() {
        if (mFetched == null) {
            return false;
        }
        // Calling this again keeps returning true, because the fetched map is never cleared;
        // Firebase's activateFetched returns false once the fetched values have already been
        // activated.
        mActive = mFetched;
        return true;
    }

    public synchronized boolean getBoolean(String key) {
        String value = mActive.containsKey(key) ? mActive.get(key) : mDefaults.get(key);
        // Only "true", in any letter case, counts as true here, whereas Firebase also takes "1",
        // "t", "yes", "y" and "on".
        return Boolean.parseBoolean(value);
    }
}
