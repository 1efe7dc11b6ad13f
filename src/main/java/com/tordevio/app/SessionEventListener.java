/*
 * Ties the signed-in session to the rest of the app: it receives EventBus events for login,
 * verification, logout, network, rescan, load and drive-service changes, and turns each into calls
 * on lazily injected managers and on the Application. The constructor must run first, since it
 * injects the fields, registers with the bus, copies the Application's authentication into the
 * SessionManager and adds a Foreground listener whose binding onDestroy later releases.
 * Authentication is shared state held by both the Application and the SessionManager; the login
 * and verify handlers write it, logout clears both, and fullSync runs only while the Application
 * holds one. Each return to the foreground refreshes remote config and then syncs.
 */
package com.tordevio.app;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.core.content.ContextCompat;

import com.tordevio.app.drivewyze.event.PauseDrivewyzeEvent;
import com.tordevio.app.drivewyze.event.StopDrivewyzeEvent;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.geotab.event.DriverActionEvent;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.loads.event.ApplyLoadChangesEvent;
import com.tordevio.app.loads.event.ProcessWorkflowEvent;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.navigation.RouteLogManager;
import com.tordevio.app.navigation.event.StopNavigationEvent;
import com.tordevio.app.navigation.event.StopServiceEvent;
import com.tordevio.app.payroll.PayrollManager;
import com.tordevio.app.push.MessageSubscriptionManager;
import com.tordevio.app.todo.TodoManager;
import com.tordevio.app.tracking.TrackingManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.DriveAxleVerifySucceededEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.auth.event.RequestDriveAxleVerifyEvent;
import com.tordevio.sdk.auth.event.RequestVerifyEvent;
import com.tordevio.sdk.auth.event.VerifyFailedEvent;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.event.LoadDeletedEvent;
import com.tordevio.sdk.loads.event.ProcessLoadUpdatesEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.scanning.event.RescanCompletedEvent;
import com.tordevio.sdk.scanning.event.RescanDeclinedEvent;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sjl.foreground.Foreground;

import dagger.Lazy;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.inject.Inject;

public class SessionEventListener {

    private static final String LOG_TAG = SessionEventListener.class.getCanonicalName();
    /**
     * In seconds, 43200 / 3600 = 12 hours; updateConfig uses it both as the fetch timeout and as
     * the cache expiry passed to fetch, so a fetch within 12 hours of the last successful one can
     * be served from cached values.
     */
    private static final int REMOTE_CONFIG_FETCH_INTERVAL = 43200; // 12 hours

    protected Application mApplication;
    /**
     * Handle returned by Foreground.addListener, kept so onDestroy can unbind the listener added
     * in the constructor.
     */
    protected Foreground.Binding mBinding;

    /**
     * Each manager is wrapped in Lazy, so it is obtained on its first get() call rather than at
     * injection; only mEventBus is resolved at injection time.
     */
    @Inject
    protected Lazy<LoadManager> mLoadManager;

    @Inject
    protected Lazy<DocumentManager> mDocumentManager;

    @Inject
    protected EventBus mEventBus;

    @Inject
    protected Lazy<SessionManager> mSessionManager;

    @Inject
    protected Lazy<AuthManager> mAuthManager;

    @Inject
    protected Lazy<RescanManager> mRescanManager;

    @Inject
    protected Lazy<ConversationManager> mConversationManager;

    @Inject
    protected Lazy<InMotionDetector> mInMotionDetector;

    @Inject
    protected Lazy<TodoManager> mTodoManager;

    @Inject
    protected Lazy<PayrollManager> mPayrollManager;
    @Inject
    protected Lazy<WorkflowManager> mWorkflowManager;
    @Inject
    protected Lazy<TrackingManager> mTrackingManager;
    @Inject
    protected Lazy<RouteLogManager> mRouteLogManager;

    public SessionEventListener(Application application) {
        Log.d(LOG_TAG, "SessionEventListener()");

        // Every injected field is null until the component injects it just below, so the bus
        // registration and every manager call must come after that injection.
        mApplication = application;

        // Inject the API implementations
        application.getAppComponent().inject(this);

        // Register required services
        mEventBus.register(this);
        // Seeds the session with whatever authentication the Application already holds; fullSync
        // reads the Application's copy, while the RequestVerifyEvent and
        // RequestDriveAxleVerifyEvent handlers read this one.
        mSessionManager.get().setAuthentication(application.getAuthentication());


        // Foreground must be initialised with the Application before Foreground.get() is used
        // below, in onDestroy and in the NetworkAquiredEvent handler.
        Foreground.init(mApplication);
        Foreground.Listener myListener = new Foreground.Listener() {
            public void onBecameForeground() {
                Log.d(LOG_TAG, "onBecameForeground()");

                // The config refresh completes asynchronously, so fullSync runs at once and does
                // not wait for new values.
                updateConfig();
                fullSync();
            }

            public void onBecameBackground() {
                Log.d(LOG_TAG, "onBecameBackground()");

                /**
                 *  On Android 10 and later, pause the running drive service when the user
                 *  has not granted background location permission.
                 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The pause is posted only when the drive service is running and the
                    // background location permission is missing; with the permission granted, the
                    // service keeps running in the background.
                    if(mApplication.isDriveServiceRunning() && ContextCompat.checkSelfPermission(mApplication,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        mEventBus.post(new PauseDrivewyzeEvent());
                    }
                }

            }
        };
        mBinding = Foreground.get().addListener(myListener);
    }

    // Reinject the managers and restore the current authentication on the session manager
    public void reinject() {
        // Each inject call replaces every Lazy field with a fresh wrapper, so managers are
        // resolved again on their next get(); the authentication is then set again on the
        // SessionManager that the new wrapper resolves. The bus registration from the constructor
        // is left as it was.
        mApplication.getAppComponent().inject(this);
        mSessionManager.get().setAuthentication(mApplication.getAuthentication());
    }

    protected void fullSync() {
        // Nothing is synced while signed out; the check reads the Application's authentication,
        // not the SessionManager's.
        if (mApplication.getAuthentication() != null) {
            mLoadManager.get().populateLoadCacheIfNull();
            // Pending workflows are started first; if they are still processing afterwards, the
            // full load synchronize is skipped for this pass.
            mWorkflowManager.get().processAllPendingWorkflows();
            mConversationManager.get().syncForeground(false);
            if (!mWorkflowManager.get().isProcessing()) mLoadManager.get().synchronize();
            mTodoManager.get().synchronize();
            mPayrollManager.get().synchronize();
            mRescanManager.get().synchronize();
            mTrackingManager.get().checkTimers(true);
            mRouteLogManager.get().checkForAndResendFiles();
        }
    }


    /**
     * The event's startLogin flag decides whether logout opens the login screen at the end.
     */
    public void onEvent(LogoutEvent event) {
        Log.d(LOG_TAG, "Logout event: " + event.getStartLogin());
        logout(event.getMessage(), event.getStartLogin());
    }

    protected void logout(String message, boolean startLogin) {
        Log.d(LOG_TAG, "logout message: " + message);
        // The destroyEverything calls run on an AsyncTask worker thread while the rest of logout
        // continues at once on the calling thread, so none of the steps below waits for local data
        // to be destroyed.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... voids) {
                mAuthManager.get().destroyEverything();
                mLoadManager.get().destroyEverything();
                mDocumentManager.get().destroyEverything();
                mRescanManager.get().destroyEverything();
                mConversationManager.get().destroyEverything();
                return null;
            }
        }.execute();

        // Clear our standard preferences
        Prefs.clear(mApplication);

        // Clear our shared preferences
        PreferenceManager.getDefaultSharedPreferences(mApplication).edit().clear().commit();

        // Clear our authentication
        mSessionManager.get().setAuthentication(null);
        // With both copies of the authentication cleared, fullSync and both verify-request
        // handlers do nothing until a new login sets them again.
        mApplication.setAuthentication(null);

        // Reset our inmotion detector
        mInMotionDetector.get().reset();

        mTrackingManager.get().destroy();

        // Push registration is torn down together with the token that MessageSubscriptionManager
        // stores; the login handler switches auto-init back on.
        disableFCM();
        MessageSubscriptionManager.Companion.clearToken(mApplication);

        // Go back to login screen
        Intent loginIntent = new Intent(mApplication, LoginActivity.class);
        // NEW_TASK is required to start an activity from the Application context; CLEAR_TASK
        // removes every activity already in that task, so Back cannot return to a signed-in
        // screen.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The message extra is added only when it is non-null, for example the session-expired
        // text posted by the VerifyFailedEvent handler.
        if (message != null)
            loginIntent.putExtra("ARG_MESSAGE", message);

        // Cleanup
        mApplication.stopHOSService();
        mApplication.stopDriveService();
        mEventBus.post(new StopServiceEvent());
        mEventBus.post(new StopNavigationEvent());  // stop current driving navigation
        mApplication.setTintColor(null);

        // On releases below O, posted notifications are left in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = mApplication.getSystemService(NotificationManager.class);
            manager.cancelAll(); // clear all posted notifications
        }

        clearCookies(mApplication);
        clearCache(mApplication);
        Log.d(LOG_TAG, "Finished logout tasks...");

        // The intent is always built above, but it is started only when startLogin is true;
        // otherwise logout ends without any screen change.
        if (startLogin) {
            loginIntent.putExtra("finish", true);
            mApplication.startActivity(loginIntent);
        }
    }

    /**
     * Stores the identity, applies the theme tint and resets load and rescan state, then calls
     * verifyDriveAxle when isDriveAxleAuthenticated is true and authenticateDriveAxle otherwise.
     * Push auto-init is switched back on last, which undoes disableFCM from logout.
     */
    public void onEvent(LoginSucceededEvent event) {
        Authentication authentication = event.getAuthentication();
        Prefs.putIdentity(mApplication, authentication);
        mSessionManager.get().setAuthentication(authentication);

        // Apply the theme's tint color, if any
        if (authentication.getTheme() != null)
            mApplication.setTintColor(authentication.getTheme().getPrimaryColorHex());
        else
            mApplication.setTintColor(null);

        mLoadManager.get().reset();
        mRescanManager.get().reset();

        if (event.getAuthentication() != null && event.getAuthentication().isDriveAxleAuthenticated()) {
            mAuthManager.get().verifyDriveAxle(event.getAuthentication());
        } else {
            mAuthManager.get().authenticateDriveAxle(event.getAuthentication());
        }

        enableFCM();
    }

    /**
     * Mirrors the login handler but passes the stored push token to verifyDriveAxle; the token can
     * be null when none is stored.
     */
    public void onEvent(VerifySucceededEvent event) {
        Log.d(LOG_TAG, "VerifySucceededEvent()");
        Authentication authentication = event.getAuthentication();
        Prefs.putIdentity(mApplication, authentication);
        mSessionManager.get().setAuthentication(authentication);

        // Apply the theme's tint color, if any
        if (authentication.getTheme() != null)
            mApplication.setTintColor(event.getAuthentication().getTheme().getPrimaryColorHex());
        else
            mApplication.setTintColor(null);

        String token = MessageSubscriptionManager.Companion.getToken(mApplication);

        if (event.getAuthentication() != null && event.getAuthentication().isDriveAxleAuthenticated()) {
            mAuthManager.get().verifyDriveAxle(event.getAuthentication(), token);
        } else {
            mAuthManager.get().authenticateDriveAxle(event.getAuthentication());
        }

        // A non-null bypass on the verified authentication starts the drive service.
        if (authentication.getBypass() != null)
            mApplication.startDriveService();

        // Remove the saved settings from the shared preferences
        PreferenceManager.getDefaultSharedPreferences(mApplication).edit().remove("PREF_SAVED_SETTINGS").commit();
    }

    /**
     * Only a bad-login failure ends the session, and other verify failures are ignored here. The
     * logout is posted through the bus, so it reaches onEvent(LogoutEvent) in the same way as any
     * other logout.
     */
    public void onEvent(VerifyFailedEvent event) {
        if (event.isBadLogin()) {
            LogoutEvent logoutEvent = new LogoutEvent("Your session has expired. Please log in again.");
            mEventBus.post(logoutEvent);
        }
    }

    /**
     * Persists the verified identity through Prefs and updates the session, but leaves the
     * Application's copy as it is.
     */
    public void onEvent(DriveAxleVerifySucceededEvent event) {
        Prefs.putIdentity(mApplication, event.getAuthentication());
        mSessionManager.get().setAuthentication(event.getAuthentication());
    }

    /**
     * The new authentication is stored on the Application and the SessionManager but is not
     * written to Prefs here; it is verified at once with the current push token.
     */
    public void onEvent(DriveAxleAuthSucceededEvent event) {
        mApplication.setAuthentication(event.getAuthentication());
        mSessionManager.get().setAuthentication(event.getAuthentication());

        String token = MessageSubscriptionManager.Companion.getToken(mApplication);
        mAuthManager.get().verifyDriveAxle(event.getAuthentication(), token);
    }

    public void onEvent(RequestVerifyEvent event) {
        Log.d(LOG_TAG, "RequestVerifyEvent()");
        // Verification needs a current session; without one the request is dropped. The push token
        // goes into the gcm_registration_id header only when one is stored; otherwise the header
        // map is sent empty.
        if (mSessionManager.get().getAuthentication() != null) {
            String token = MessageSubscriptionManager.Companion.getToken(mApplication);

            HashMap<String, String> headers = new HashMap<>();
            if (token != null) {
                headers.put("gcm_registration_id", token);
            } else {
                Log.w(LOG_TAG, "Unable to find gcmId");
            }

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mApplication);
            String savedSettings = sharedPrefs.getString("PREF_SAVED_SETTINGS", null);
            // Saved settings are kept as JSON text and must parse to an object, because
            // getAsJsonObject throws for any other JSON value. They go out with this verify and
            // are removed by the VerifySucceededEvent handler.
            if (savedSettings != null) {
                JsonParser parser = new JsonParser();
                JsonObject json = parser.parse(savedSettings).getAsJsonObject();
                mAuthManager.get().verify(Prefs.getIdentity(mApplication), headers, json);
            } else {
                mAuthManager.get().verify(Prefs.getIdentity(mApplication), headers);
            }
        }
    }

    public void onEvent(RequestDriveAxleVerifyEvent event) {
        Log.d(LOG_TAG, "RequestDriveAxleVerifyEvent()");
        if (mSessionManager.get().getAuthentication() != null) {
            String token = MessageSubscriptionManager.Companion.getToken(mApplication);
            mAuthManager.get().verifyDriveAxle(mSessionManager.get().getAuthentication(), token);
        }
    }

    public void onEvent(NetworkAquiredEvent event) {
        Log.d(LOG_TAG, "NetworkAquiredEvent(): " + Foreground.get().isForeground());
        // Regaining the network triggers a sync only while the app is in the foreground; when in
        // the background, syncing waits for the next onBecameForeground.
        if (Foreground.get().isForeground())
            fullSync();
    }

    public void onEvent(ProcessWorkflowEvent event) {
        mWorkflowManager.get().processAllPendingWorkflows();
    }

    public void onEvent(RescanDeclinedEvent event) {
        try {
            int id = Integer.valueOf(event.getId());
            NotificationManager notificationManager = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
            // Rescan notifications are cancelled by the rescan id plus 4096, so id "17" gives
            // notification 4113, and the offset has to match the id used when the notification was
            // posted. A non-numeric id throws NumberFormatException, which is caught and only
            // logged.
            notificationManager.cancel(id + 4096);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Couldn't parse declined rescan id");
        }
    }

    public void onEvent(RescanCompletedEvent event) {
        try {
            int id = Integer.valueOf(event.getId());
            NotificationManager notificationManager = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
            // Same 4096 offset as the declined case, so either outcome clears the same
            // notification.
            notificationManager.cancel(id + 4096);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Couldn't parse completed rescan id");
        }
    }

    public void onEvent(DriverActionEvent event) {
        Log.i("HOSActivity", "DriverActionEvent received.");
        Intent intent = new Intent(mApplication, HOSActivity.class);
        // NEW_TASK is required because the activity is started from the Application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApplication.startActivity(intent);
    }

    /**
     * Clean up records stored for the deleted load number: route preferences, workflow actions, load changes.
     */
    public void onEvent(LoadDeletedEvent event) {
        Log.d(LOG_TAG, "LoadDeletedEvent received.");

        mConversationManager.get().deleteRoutePreferences(event.getLoadNumber());
        mWorkflowManager.get().deleteWorkflowActions(event.getLoadNumber());
        mConversationManager.get().deleteLoadChanges(event.getLoadNumber());
    }

    public void onEvent(ApplyLoadChangesEvent event) {
        Log.d(LOG_TAG, "ApplyLoadChangesEvent()");
        mLoadManager.get().applyLoadChanges();
    }

    public void onEvent(StopDrivewyzeEvent event) {
        Log.d(LOG_TAG, "StopDrivewyzeEvent()");
        mApplication.stopDriveService();
    }

    public void onEvent(ProcessLoadUpdatesEvent event) {
        Log.d(LOG_TAG, "ProcessLoadUpdatesEvent()");
        mTrackingManager.get().processLocationUpdates();
    }

    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
        // Removes the Foreground listener added in the constructor, so the foreground and
        // background callbacks stop.
        mBinding.unbind();
    }

    /**
     * Clears WebView cookies for the whole process: removeAllCookies with a null callback gives no
     * completion notice, and flush writes the cleared store to disk.
     */
    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        Log.d(LOG_TAG, "Using clearCookies code for API >=" + Build.VERSION_CODES.LOLLIPOP_MR1);
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * Walks only one level: for each direct child of the cache directory that is itself a
     * directory, it deletes the entries inside it. Plain files at the top return null from
     * listFiles and are kept, as are the child directories; a nested directory is removed only if
     * it is already empty, since File.delete fails on non-empty directories. Any exception is
     * logged, not thrown.
     */
    public static void clearCache(Context context) {
        File dir = context.getCacheDir();
        if (dir != null && dir.isDirectory()) {
            try {
                File[] files = dir.listFiles();
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File[] subFiles = files[i].listFiles();
                        if (subFiles != null) {
                            for (int j = 0; j < subFiles.length; j++) {
                                subFiles[j].delete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed cache clean: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Turns automatic FCM token generation back on; the login handler calls it after logout turned
     * it off.
     */
    public static void enableFCM(){
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    public static void disableFCM(){
        // Auto-init is switched off before the id is deleted, so no new token is generated
        // automatically afterwards. deleteInstanceId blocks on network I/O, and its IOException is
        // only logged.
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);

        // Delete the instance id off the main thread
        Thread t = new Thread() {
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Error deleting Firebase instance id...", e);
                }
            }
        };
        t.start();
    }

    private void updateConfig() {
        FirebaseRemoteConfig current = FirebaseRemoteConfig.getInstance();
        long configExpiry = REMOTE_CONFIG_FETCH_INTERVAL; // 12 hours in seconds.
        Log.d(LOG_TAG, "Interval: " + configExpiry);

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(configExpiry)
                .build();
        current.setConfigSettings(configSettings);
        // Defaults are set before fetching, so values such as use_continuous_focus read from these
        // defaults until a fetch succeeds and is activated.
        current.setDefaults(R.xml.remote_config_defaults);

        Task<Void> fetch = current.fetch(configExpiry);
        fetch.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.i(LOG_TAG, "Remote config is fetched.");
                // Fetched values take effect only once activated; on failure the previously active
                // values stay in use.
                current.activateFetched();
                Log.d(LOG_TAG, "use_continuous_focus: " + current.getBoolean("use_continuous_focus"));
            } else {
                Log.i(LOG_TAG, "Remote config fetch failed:" + task.getException());
            }
        });
    }
}
