/*
 * Tests DriveManagerService, the bypass service: its notification on start, the dashboard alert
 * and self-stop when it cannot run, a replayed GPX track, the toasts of its dashboard and recall
 * actions, and the notification's Turn off action. Each test resets the backend, stores a user's
 * identity and builds the service from the intent the app started, driving the main looper by
 * hand; StopDrivewyzeEvents on the default bus are collected in mStops.
 */
package com.tordevio.app.drivewyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drivewyze.DriveException;
import com.drivewyze.providers.ExceptionReceiver;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.TestSupport;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.drivewyze.event.PauseDrivewyzeEvent;
import com.tordevio.app.drivewyze.event.StopDrivewyzeEvent;
import com.tordevio.sdk.util.DashboardItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class BypassTest extends TestSupport {
    private final List<Object> mStops = new ArrayList<>();

    @Before
    public void setUp() {
        backend();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(StopDrivewyzeEvent event) {
        mStops.add(event);
    }

    /**
     * Stores the user, has the helper start the services, builds the service from the very intent
     * it started, then runs onCreate and onStartCommand with flags 0 and start id 1.
     */
    private static ServiceController<DriveManagerService> start(String user, boolean gpx) {
        storeIdentity(user);
        DrivewyzeHelper.startDrivewyzeServices(app(), gpx);
        Intent started = shadowOf(app()).getNextStartedService();
        ServiceController<DriveManagerService> service =
            Robolectric.buildService(DriveManagerService.class, started).create().startCommand(0, 1);
        idle();
        return service;
    }

    /**
     * The notification posted under the service's id, or null when none is.
     */
    private static Notification notification() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
            .getNotification(DriveManagerService.DRIVEWYZE_SERVICE_ID);
    }

    /**
     * Text of the first stored alert card, or null when none are stored; get(0) needs at least one
     * card in the list.
     */
    private static String alert() {
        List<DashboardItem> alerts = Prefs.getDashboardAlerts(app());
        return alerts == null ? null : alerts.get(0).getProperties().get("text").getAsString();
    }

    @Test
    public void startingShowsTheNotificationAndReadyClearsTheAlert() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DashboardItem card = new DashboardItem();
        // A blank card is stored so that hasDashboardAlerts turning false shows the running
        // service cleared it.
        Prefs.setDashboardAlerts(app(), Collections.singletonList(card));
        storeIdentity("bypass");
        app().startDriveService();
        Robolectric.buildService(DriveManagerService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        idle();

        assertEquals("Weigh-station bypass", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bypass is running.", notification().extras.getString(Notification.EXTRA_TEXT));
        assertFalse(Prefs.hasDashboardAlerts(app()));
        assertTrue(app().isDriveServiceRunning());
    }

    @Test
    public void whatKeepsTheManagerFromRunningShowsTheAlert() {
        // Fine location is not yet granted, so the service shows the alert and stops itself.
        ServiceController<DriveManagerService> denied = start("bypass", false);
        assertEquals("Bypass is not running.", alert());
        assertTrue(shadowOf(denied.get()).isStoppedBySelf());

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Prefs.setDashboardAlerts(app(), null);
        // With location granted, the users "mover" and "offline" still leave the alert; for
        // "offline" a dashboard request also toasts the same text.
        start("mover", false).get();
        assertEquals("Bypass is not running.", alert());

        Prefs.setDashboardAlerts(app(), null);
        start("offline", false).get().onEvent(new com.tordevio.app.drivewyze.event.DrivewyzeDashboardEvent());
        assertEquals("Bypass is not running.", alert());
        assertEquals("Bypass is not running.", ShadowToast.getTextOfLatestToast());

        // Any other exception the manager reports shows the same alert.
        Prefs.setDashboardAlerts(app(), null);
        DriveManagerService running = start("bypass", false).get();
        // The service's driveManager and its mExceptionReceiver are private, so reflection reaches
        // the receiver to report a DriveException.
        ExceptionReceiver receiver = ReflectionHelpers.getField(ReflectionHelpers.getField(running, "driveManager"), "mExceptionReceiver");
        receiver.receiveException(new DriveException("timeout"));
        assertEquals("Bypass is not running.", alert());
    }

    @Test
    public void theGpxTrackIsReplayedAndTheScreensShowFromTheNotificationAndTheDashboard() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With gpx true the notification names the test track; five seconds of looper time let the
        // replay move, and both toasts then give the same position.
        DriveManagerService service = start("bypass", true).get();
        app().startDriveService();
        assertEquals("Bypass is running on the test track.", notification().extras.getString(Notification.EXTRA_TEXT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Notification running = notification();

        running.contentIntent.send();
        idle();
        assertEquals("Bypass dashboard: at 41.4801, -88.1170", ShadowToast.getTextOfLatestToast());

        DashboardActivity dashboard = (DashboardActivity) launch();
        RoboMenu menu = new RoboMenu(dashboard);
        dashboard.onCreateOptionsMenu(menu);
        dashboard.onOptionsItemSelected(menu.findItem(R.id.action_bypass_recall));
        assertEquals("Bypass recall: at 41.4801, -88.1170", ShadowToast.getTextOfLatestToast());

        // After a pause, the dashboard action leaves the latest toast unchanged, and a dashboard
        // event toasts that the bypass is not running, yet the service does not stop itself.
        EventBus.getDefault().post(new PauseDrivewyzeEvent());
        dashboard.onOptionsItemSelected(menu.findItem(R.id.action_bypass_dashboard));
        assertEquals("Bypass recall: at 41.4801, -88.1170", ShadowToast.getTextOfLatestToast());
        service.onEvent(new com.tordevio.app.drivewyze.event.DrivewyzeDashboardEvent());
        assertEquals("Bypass is not running.", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The notification's first action is Turn off; sending it posts exactly one
        // StopDrivewyzeEvent.
        Notification.Action cancel = running.actions[0];
        assertEquals("Turn off", cancel.title.toString());
        cancel.actionIntent.send();
        idle();
        assertEquals(1, mStops.size());
    }
}
