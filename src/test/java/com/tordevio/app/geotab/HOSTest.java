/*
 * Robolectric tests for the hours-of-service features: the screen opened from the drawer, the
 * floating overlay clock service, and the notification-only clock used when overlays are not
 * allowed. Each test edits the fake backend's "/hos/status" JSON, then advances the main looper by
 * ten seconds to trigger a new fetch. It then waits for views, notifications, started intents or
 * the service's self-stop to reflect the change. startFloatingClock is the shared entry point: it
 * grants overlay permission, checks that HOSService is the service started, builds it and waits
 * for the default "6h 30m" reading.
 */
package com.tordevio.app.geotab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tordevio.app.TestSupport;
import com.tordevio.app.dashboard.DashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HOSTest extends TestSupport {
    /**
     * Backend handle set in setUp. Tests change its data map to alter what later fetches return,
     * and read its received lists to count requests.
     */
    private BackendServer mBackend;

    @Before
    public void setUp() {
        mBackend = backend();
        // Runs before each test, so every screen and service starts with a stored "driver"
        // identity.
        storeIdentity("driver");
    }

    private static Notification notification(int id) {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private HOSService startFloatingClock() {
        // Overlay permission must be granted before startHOSService.
        // withoutOverlaysTheClockNotificationOpensHOS shows that without it the same call starts
        // ClockService instead.
        ShadowSettings.setCanDrawOverlays(true);
        app().startHOSService();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(HOSService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start request, so the service is built from the captured
        // intent and run through onCreate and onStartCommand with flags 0 and start id 1.
        HOSService service = Robolectric.buildService(HOSService.class, started).create().startCommand(0, 1).get();
        // The clock text is filled once the status fetch completes. "6h 30m" is the drive time the
        // default status gives, which matches the list row checked in the first test.
        waitFor(() -> "6h 30m".equals(service.mClock.getText().toString()));
        return service;
    }

    @Test
    public void theDrawersEntryShowsTheClocksOrThePageAndStartsTheClock() {
        HOSActivity activity = openFromDrawer(launch(), "Hours of service");
        ListView clocks = activity.findViewById(com.tordevio.app.R.id.hos_clocks);
        // The default status yields two clock rows, and the first is the drive clock.
        waitFor(() -> clocks.getAdapter() != null && clocks.getCount() == 2);
        assertEquals("Drive time left: 6h 30m", clocks.getAdapter().getItem(0));
        // Overlay permission is not granted in this test, and opening the screen starts
        // ClockService.
        assertEquals(ClockService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // Once the status carries a url, a newly started HOSActivity shows its web view loaded
        // with that url instead of the clock list.
        mBackend.data.getAsJsonObject("/hos/status").addProperty("url", "http://127.0.0.1:8765/files/handbook.html");
        HOSActivity page = start(new Intent(app(), HOSActivity.class));
        waitFor(() -> page.mWebView.getVisibility() == View.VISIBLE);
        assertEquals("http://127.0.0.1:8765/files/handbook.html", shadowOf(page.mWebView).getLastLoadedUrl());
    }

    @Test
    public void aDriverActionInTheStatusOpensTheHOSScreen() {
        // A status with action set to true makes the floating clock start HOSActivity as soon as
        // it has the status.
        mBackend.data.getAsJsonObject("/hos/status").addProperty("action", true);
        startFloatingClock();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(HOSActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void theFloatingClockShowsTheImportantClockAndRefreshes() {
        HOSService service = startFloatingClock();
        assertEquals("Drive time left", service.mType.getText().toString());
        // The notification mirrors the floating clock: its title is the clock type and its text is
        // the remaining time.
        assertEquals("Drive time left", notification(9083150).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("6h 30m", notification(9083150).extras.getString(Notification.EXTRA_TEXT));

        // The request count is taken before idling, so the wait below can detect that exactly one
        // refresh cycle fetched again.
        int fetched = mBackend.received("GET /hos/status").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> mBackend.received("GET /hos/status").size() > fetched);
        // The refreshed status also fills the username view.
        waitFor(() -> "Pat Driver".equals(service.mUsername.getText().toString()));

        // The EXPIRED state replaces the time with "Not available" on the next refresh.
        mBackend.data.getAsJsonObject("/hos/status").addProperty("state", "EXPIRED");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> "Not available".equals(service.mClock.getText().toString()));

        mBackend.data.getAsJsonObject("/hos/status").addProperty("state", "OK");
        // Once the first item is no longer important, the next refresh makes the service stop
        // itself.
        mBackend.data.getAsJsonObject("/hos/status").getAsJsonArray("hosItems").get(0).getAsJsonObject()
            .addProperty("important", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aTapOpensTheDashboardOrHOSAndDroppingOnTheTrashStops() {
        HOSService service = startFloatingClock();
        // Touches go to the clock's parent view, which handles both taps and drags.
        View clock = (View) service.mClock.getParent();
        // A down and an up at the same point count as a tap. With no url in the status, the tap
        // opens the dashboard.
        touch(clock, MotionEvent.ACTION_DOWN, 20, 20);
        touch(clock, MotionEvent.ACTION_UP, 20, 20);
        assertEquals(DashboardActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        mBackend.data.getAsJsonObject("/hos/status").addProperty("url", "http://127.0.0.1:8765/files/handbook.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // This waits until the refreshed info carries the url, so the next tap opens HOSActivity
        // rather than the dashboard.
        waitFor(() -> service.mHOSInfo != null && service.mHOSInfo.url != null);
        touch(clock, MotionEvent.ACTION_DOWN, 20, 20);
        touch(clock, MotionEvent.ACTION_UP, 20, 20);
        assertEquals(HOSActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // The drag goes from (20, 20) to the screen centre, then to 5 px above the bottom edge.
        // Releasing there counts as a drop on the trash, which stops the service.
        int width = app().getResources().getDisplayMetrics().widthPixels;
        int height = app().getResources().getDisplayMetrics().heightPixels;
        touch(clock, MotionEvent.ACTION_DOWN, 20, 20);
        touch(clock, MotionEvent.ACTION_MOVE, width / 2f, height / 2f);
        touch(clock, MotionEvent.ACTION_MOVE, width / 2f, height - 5);
        touch(clock, MotionEvent.ACTION_UP, width / 2f, height - 5);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Builds a single-pointer event whose down time and event time are both now, with meta state
     * 0.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aFailedStatusLeavesTheFloatingClockNotAvailable() {
        // The status endpoint fails from the start, but the drawer entry still starts the service
        // once the failed request has been made.
        mBackend.failing.add("/hos/status");
        ShadowSettings.setCanDrawOverlays(true);
        openFromDrawer(launch(), "Hours of service");
        waitFor(() -> !mBackend.received("GET /hos/status").isEmpty());
        // The service is built only after the failed request has arrived and queued work has
        // settled. Its clock is then checked at once, with no wait.
        settle();
        Intent started = shadowOf(app()).getNextStartedService();
        HOSService service = Robolectric.buildService(HOSService.class, started).create().startCommand(0, 1).get();
        assertEquals("Not available", service.mClock.getText().toString());
    }

    @Test
    public void withoutOverlaysTheClockNotificationOpensHOS() {
        // Overlay permission is left unset here, so startHOSService falls back to ClockService.
        app().startHOSService();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(ClockService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ClockService.class, started).create().startCommand(0, 1);
        Notification clock = notification(9083100);
        assertEquals("Hours of service", clock.extras.getString(Notification.EXTRA_TITLE));
        // The notification's content intent, read through its PendingIntent shadow, targets
        // HOSActivity.
        assertEquals(HOSActivity.class.getName(), shadowOf(clock.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
