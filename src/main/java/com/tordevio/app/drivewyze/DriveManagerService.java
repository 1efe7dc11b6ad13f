/*
 * Runs a DriveManager inside a started Service that stays in the foreground with an ongoing
 * notification, driven by start and stop action intents. A start intent checks fine location
 * permission, posts the notification, builds credentials from the saved identity, creates the
 * manager once (optionally with an extracted GPX file path), restarts it and attaches location,
 * property and exception callbacks. Missing permission and start or runtime failures save a single
 * alert card to the dashboard prefs, and post a RefreshDashboardEvent when no alerts were stored
 * before. A "bypassReady" property of "true" clears those alerts. While running, the service is
 * registered on the default EventBus so dashboard, recall and pause events can reach the manager.
 * The flags isDriveManagerRunning, useGpxFile and gotException are reset together by
 * stopDriveManager.
 */
package com.tordevio.app.drivewyze;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static androidx.core.app.NotificationCompat.PRIORITY_MIN;
import static com.tordevio.app.drivewyze.DrivewyzeHelper.ACTION_START_DRIVEMANAGER_SERVICE;
import static com.tordevio.app.drivewyze.DrivewyzeHelper.ACTION_STOP_DRIVEMANAGER_SERVICE;
import static com.tordevio.app.drivewyze.DrivewyzeHelper.KEY_USE_GPX;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.drivewyze.DriveException;
import com.drivewyze.DriveManager;
import com.drivewyze.LocationProvider;
import com.drivewyze.entities.CredentialEntity;
import com.drivewyze.entities.DriverEntity;
import com.drivewyze.entities.EntityInfo;
import com.drivewyze.entities.VehicleEntity;
import com.drivewyze.model.GetDataCallback;
import com.drivewyze.model.Location;
import com.drivewyze.providers.ExceptionReceiver;
import com.drivewyze.providers.PropertyChangedObserver;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.drivewyze.event.DrivewyzeDashboardEvent;
import com.tordevio.app.drivewyze.event.PauseDrivewyzeEvent;
import com.tordevio.app.drivewyze.event.RecallDrivewyzeEvent;
import com.tordevio.app.drivewyze.event.RefreshDashboardEvent;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.util.DashboardItem;
import com.tordevio.sdk.util.IconSet;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DriveManagerService extends Service {

    private static final String LOG_TAG = DriveManagerService.class.getCanonicalName();

    /**
     * Shared by all instances and used only when a start intent asks for GPX mode, to get the file
     * path handed to the manager.
     */
    private static final ExtractAndroidAsset assetExtractor = new ExtractAndroidAsset();

    /**
     * Id of the ongoing notification passed to startForeground, which needs a non-zero id; 20_000
     * is 20000.
     */
    public static final int DRIVEWYZE_SERVICE_ID = 20_000;

    // Notification channel id for Android 8+.
    public static final String DRIVEWYZE_CHANNEL_ID = "DrivewyzeChannel";

    /**
     * Created lazily on the first successful start and reused by later starts; it is not set back
     * to null after stop or close.
     */
    private DriveManager driveManager = null;
    private EntityInfo entityInfo = null;
    /**
     * Set true only after start() returns without throwing, and cleared by stopDriveManager; while
     * true, further start intents are ignored.
     */
    private boolean isDriveManagerRunning = false;
    private boolean useGpxFile = false;
    /**
     * Lets only the first DriveException of a run raise an alert and stop the manager;
     * stopDriveManager clears it for the next run.
     */
    private boolean gotException = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

    /**
     * Rebuilds entityInfo from the bypass fields of the stored identity on every start and returns
     * the server URL. If any step throws, the error is logged and null is returned, and entityInfo
     * stays a new object without the credential, vehicle and driver that were not yet set.
     */
    public String setupEntityInfo() {
        entityInfo = new EntityInfo();

        VehicleEntity vehicle = new VehicleEntity();
        DriverEntity driver = new DriverEntity();
        CredentialEntity credential = new CredentialEntity();

        String serverUrl = null;
        try {
            final Authentication auth = Prefs.getIdentity(this);
            credential.setId(auth.getBypass().credentialId);
            credential.setToken(auth.getBypass().credentialToken);
            vehicle.setId(auth.getBypass().vehicleId);
            driver.setId(auth.getBypass().driverId);
            serverUrl = auth.getBypass().serverUrl;

            entityInfo.setCredential(credential);
            entityInfo.setVehicle(vehicle);
            entityInfo.setDriver(driver);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            serverUrl = null;
        }

        return serverUrl;
    }

    /**
     * The notification's tap target: DrivewyzeDashboardReceiver posts a DrivewyzeDashboardEvent,
     * which this service answers by showing the dashboard screen. FLAG_UPDATE_CURRENT reuses a
     * matching existing PendingIntent and replaces its extras.
     */
    private PendingIntent buildIntentForReceiver() {
        Intent intent = new Intent(getBaseContext(), DrivewyzeDashboardReceiver.class);
        // use 1 as code instead of 0
        return PendingIntent.getBroadcast(getApplicationContext(), 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Starting from the null intent a sticky restart delivers, or from an intent with no action,
     * is refused with START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand()");

        if (intent == null) {
            Log.w(LOG_TAG, "Could not start service, intent is null...");
            return START_NOT_STICKY;
        }

        String action = intent.getAction();

        if (action == null) {
            Log.w(LOG_TAG, "Could not start service, action is null...");
            return START_NOT_STICKY;
        }

        if (action.equals(ACTION_START_DRIVEMANAGER_SERVICE)) {

            // Locked condition to enter only once
            if (!isDriveManagerRunning) {
                // A start intent without the extra runs in normal mode.
                useGpxFile = intent.getBooleanExtra(KEY_USE_GPX, false);
                startDriveManagerAsForegroundService();

                // Register for events
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
            }
        } else if (action.equals(ACTION_STOP_DRIVEMANAGER_SERVICE)) {
            // Stops the manager and leaves the foreground state, but does not stop the service
            // itself.
            stopDriveManager();
        }

        // After the process is killed, the system recreates the service and calls this method with
        // a null intent, which the check above turns away.
        return START_STICKY;
    }

    /**
     * Channels exist only on API 26 and newer, so older versions skip this. Creating a channel
     * that already has this id with the same values does nothing, so calling it on every start is
     * harmless.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Drivewyze Service";
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel channel =
                    new NotificationChannel(DRIVEWYZE_CHANNEL_ID, name, importance);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(false);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Without fine location permission, the service saves an alert, stops itself and returns
     * before startForeground, so no notification is shown and the manager is not started.
     */
    private void startDriveManagerAsForegroundService() {
        if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {

            // The user didn't give us the permissions.

            // Save an alert card and refresh the dashboard
            if (!saveAlertDashboardCard(getString(R.string.drivewyze_not_running))) {
                EventBus.getDefault().post(new RefreshDashboardEvent());
            }

            stopSelf();
            return;
        }

        createNotificationChannel();

        // The notification text depends on the GPX flag, so the flag must be read from the intent
        // before this method runs.
        Resources res = getResources();
        final String text = res.getString(
                useGpxFile ? R.string.drivewyze_running_gpx : R.string.drivewyze_running);
        final String title = res.getString(R.string.notification_title);

        NotificationCompat.Builder notifBuilder =
                // eleos app notification contains: channel, icon, title, tap intent
                new NotificationCompat.Builder(this, DRIVEWYZE_CHANNEL_ID)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setContentIntent(buildIntentForReceiver())
                        .setPriority(PRIORITY_MIN)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setOngoing(true);

        // - Create an intent that'll fire when the user clicks the notification action button
        final PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, CancelDrivewyzeReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The notification's cancel button broadcasts to CancelDrivewyzeReceiver with request code
        // 0.
        notifBuilder.addAction(android.R.drawable.ic_menu_close_clear_cancel,
                getString(R.string.drivewyze_notification_cancel), cancelPendingIntent);

        // Starting the foreground comes before the manager start, so the notification is already
        // up when start errors call stopDriveManager, which removes it.
        startForeground(DRIVEWYZE_SERVICE_ID, notifBuilder.build());

        // Start the DW service
        startDriveManager();
    }

    /**
     * The gpxFilePath option is set only when the manager is first created, so a later start with
     * a different GPX flag changes the notification text but keeps the manager's original option.
     * A null server URL from setupEntityInfo is passed to the constructor as is.
     */
    private void startDriveManager() {
        // Setup entity info
        String serverUrl = setupEntityInfo();

        if (driveManager == null) {
            // Create the drive manager instance
            Log.d(LOG_TAG, "DriveManager is null, starting...");
            driveManager = new DriveManager(serverUrl, getApplicationContext());

            if (useGpxFile) {
                final String gpxPath = assetExtractor.extractGpxFile(getApplicationContext());
                driveManager.setOption("gpxFilePath", gpxPath);
            }
        } else {
            Log.d(LOG_TAG, "DriveManager is not null");
        }

        try {
            // Stop first so only a single instance runs
            driveManager.stop();
            driveManager.start(entityInfo);
            // Reached only if start() did not throw; any exception skips this line and goes to the
            // catch block below.
            isDriveManagerRunning = true;

            // Setup location listener
            driveManager.getLocationProvider().setListener(new LocationProvider.LocationListener() {
                @Override
                public void onLocationChange(Location location) {
                    Location dwLocation = new Location(location.getTime(), location.getLatitude(),
                            location.getLongitude(), location.getSpeed(), location.getBearing(),
                            location.getAccuracy(), location.getQuality());
                    driveManager.setLocation(dwLocation);
                }

                @Override
                public void notifyDebugTravelEvent(String message, String codeName) {
                }
            });

            // Property changed observer
            driveManager.setPropertyChangedObserver(new PropertyChangedObserver() {
                @Override
                public void PropertyChanged(String property, String oldValue, String newValue) {
                    Log.d(LOG_TAG,
                            "Property changed: " + property + " from " + oldValue + " to " +
                                    newValue);

                    // Only a change of "bypassReady" to the string "true" acts. Other properties
                    // and other values are only logged.
                    if ("bypassReady".equals(property) && "true".equals(newValue)) {

                        // Cancel previous alert and refresh the card
                        if (clearDashboardAlerts()) {
                            EventBus.getDefault().post(new RefreshDashboardEvent());
                        }

                        // The requested data is not used, because the callback does nothing.
                        driveManager.getData("entityInfo", new GetDataCallback() {

                            @Override
                            public void onDataReady(String propName, String data) {
                            }
                        });
                    }
                }
            });

            driveManager.setExceptionReceiver(new ExceptionReceiver() {

                @Override
                public void receiveException(DriveException drivewyzeException) {
                    // Runs the base receiver's handling before this service's handling.
                    super.receiveException(drivewyzeException);

                    // Later exceptions in the same run are only logged until stopDriveManager
                    // resets gotException.
                    if (gotException) {
                        Log.d(LOG_TAG, "Already got exception...");
                        return;
                    }

                    gotException = true;
                    Log.w(LOG_TAG,
                            "Received DriveException: " + drivewyzeException.getExceptionType());

                    String text = null;
                    // Every exception type, listed or not, falls through to the same "not running"
                    // text.
                    switch (drivewyzeException.getExceptionType()) {
                        case "identFail":
                        case "HTTP":
                        default:
                            text = getString(R.string.drivewyze_not_running);
                            break;
                    }

                    // Detaching the receiver here stops further exceptions from arriving while the
                    // manager is being stopped.
                    driveManager.setExceptionReceiver(null);

                    // The refresh follows the same rule as elsewhere: it is posted only when no
                    // alerts were stored before this card.
                    if (!saveAlertDashboardCard(text)) {
                        EventBus.getDefault().post(new RefreshDashboardEvent());
                    }

                    stopDriveManager();
                }
            });

        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
            driveManager.setExceptionReceiver(null);

            if (!saveAlertDashboardCard(getString(R.string.drivewyze_not_running))) {
                EventBus.getDefault().post(new RefreshDashboardEvent());
            }

            stopDriveManager();
        }

        Log.i(LOG_TAG, "startDriveManager: " + isDriveManagerRunning);
    }

    // Use to check diagnostics
    public void diagnostics() {
        if (driveManager != null) {
            Log.d(LOG_TAG, "Ready: " + driveManager.isReady());
            Log.d(LOG_TAG, "Started: " + driveManager.isStarted());
            Log.d(LOG_TAG,
                    "Location Provider: " +
                            driveManager.getLocationProvider().getClass().getCanonicalName());

        } else {
            Log.e(LOG_TAG, "DriveManager is null");
        }
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");

        // Stops the manager and resets state before closing it. Any exception from close(),
        // including when no manager was ever created, is logged and does not stop super.onDestroy
        // from running.
        stopDriveManager();
        try {
            driveManager.close();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error closing DriveManager: " + e.getMessage());
        }

        super.onDestroy();
    }

    /**
     * Can be called repeatedly. It calls stop() only on a started manager, resets all three flags,
     * unregisters from the EventBus only if registered, and removes the notification with
     * stopForeground(true). It does not close the manager.
     */
    private void stopDriveManager() {
        Log.d(LOG_TAG, "stopDriverManager()");

        if (driveManager != null && driveManager.isStarted()) {
            driveManager.stop();
        }

        this.isDriveManagerRunning = false;
        this.useGpxFile = false;
        this.gotException = false;

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        stopForeground(true);
    }

    /**
     * Returns whether alerts existed before they were cleared, so callers can post a refresh only
     * when something changed.
     */
    private boolean clearDashboardAlerts() {
        Log.d(LOG_TAG, "clearDashboardAlerts()");

        boolean alertsWereSaved = Prefs.hasDashboardAlerts(this);
        Prefs.setDashboardAlerts(getApplicationContext(), null);

        return alertsWereSaved;
    }

    /**
     * Replaces whatever alert list was stored with one INFO card showing "ic_warning" and the
     * given text. It returns whether alerts existed beforehand, and callers post a
     * RefreshDashboardEvent only when that is false.
     */
    private boolean saveAlertDashboardCard(String alertText) {
        Log.d(LOG_TAG, "saveAlertDashboardCard()");

        boolean alertsWereSaved = Prefs.hasDashboardAlerts(this);

        // Build the alert
        DashboardItem alertCard = new DashboardItem();
        alertCard.setType(DashboardItem.Type.INFO);
        alertCard.setHeader("Alert");
        IconSet iconSet = new IconSet();
        iconSet.setIconRef("ic_warning");
        alertCard.setIcon(iconSet);

        JsonObject props = new JsonObject();
        props.add("text", new JsonPrimitive(alertText));
        alertCard.setProperties(props);

        List<DashboardItem> list = new ArrayList<>();

        // Add Alert card at position 0
        list.add(0, alertCard);

        Prefs.setDashboardAlerts(getApplicationContext(), list);

        Log.d(LOG_TAG, "Dashboard alerts saved to prefs");
        return alertsWereSaved;
    }

    /**
     * EventBus calls these handlers only while the service is registered, that is, between a
     * successful start and stopDriveManager. A missing or not-ready manager shows a toast instead
     * of a screen.
     */
    public void onEvent(RecallDrivewyzeEvent event) {
        Log.d(LOG_TAG, "RecallDrivewyzeEvent()");

        if (driveManager == null || !driveManager.isReady()) {
            Toast
                    .makeText(getApplicationContext(), getString(R.string.drivewyze_not_running),
                            Toast.LENGTH_LONG).show();
        } else {
            driveManager.showScreen("recall", "recall");
        }
    }

    public void onEvent(DrivewyzeDashboardEvent event) {
        Log.d(LOG_TAG, "DrivewyzeDashboardEvent()");

        if (driveManager == null || !driveManager.isReady()) {
            Toast
                    .makeText(getApplicationContext(), getString(R.string.drivewyze_not_running),
                            Toast.LENGTH_LONG).show();
        } else {
            driveManager.showScreen("dashboard", "dashboard");
        }
    }

    /**
     * A pause only tears down the manager; the service stays alive until a new start intent or
     * stopService.
     */
    public void onEvent(PauseDrivewyzeEvent pauseDrivewyzeEvent) {
        Log.d(LOG_TAG, "PauseDrivewyzeEvent()");

        stopDriveManager();
    }
}
