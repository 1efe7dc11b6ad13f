/*
 * Drives the whole app under Robolectric against BackendServer to check the session's life: the
 * login screen's config, logging in, verifying a stored identity, logging out, foreground and
 * background syncs, and the events its managers handle. Each test resets the backend, acts through
 * activities, intents, preferences or the default EventBus, then polls with waitFor until the
 * expected requests show up in the backend's received lists, whose JSON bodies it can inspect.
 */
package com.tordevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonObject;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.drivewyze.DriveManagerService;
import com.tordevio.app.drivewyze.event.PauseDrivewyzeEvent;
import com.tordevio.app.drivewyze.event.StopDrivewyzeEvent;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.geotab.event.DriverActionEvent;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.loads.command.AddStopCommand;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.push.MessageSubscriptionManager;
import com.tordevio.app.push.PushMessagingService;
import com.tordevio.app.search.Poi;
import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.messaging.dao.LoadChange;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.scanning.event.RescanCompletedEvent;
import com.tordevio.sdk.scanning.event.RescanDeclinedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends TestSupport {
    private BackendServer mBackend;
    private final List<Object> mPauses = new ArrayList<>();

    @Before
    public void setUp() {
        mBackend = backend();
        // EventBus finds onEvent below by its name and parameter type; registration is repeated
        // for each test because TestSupport's @After swaps in a new default bus.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // JUnit runs this before the inherited resetEventBus, so the subscriber leaves the bus it
        // joined before that bus is dropped.
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(PauseDrivewyzeEvent event) {
        mPauses.add(event);
    }

    /**
     * Without a stored identity the launcher finishes at once and starts LoginActivity, which is
     * then built from that intent; each call launches afresh, so each one asks for the app config
     * again.
     */
    private static LoginActivity login() {
        Activity dashboard = launch();
        assertTrue(dashboard.isFinishing());
        LoginActivity login = start(shadowOf(dashboard).getNextStartedActivity());
        return login;
    }

    private static void logIn(LoginActivity login, String username, String password) {
        login.mUsername.setText(username);
        login.mPassword.setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void theLoginScreenLabelsItsFieldFromTheAppConfig() {
        LoginActivity login = login();
        waitFor(() -> "Driver ID".equals(String.valueOf(login.mUsername.getHint())));

        // JsonObject.add replaces the seeded "clients" with an empty array, so the next screen
        // gets the config error; the count of two means one request per launch, and settle lets
        // late requests arrive before counting.
        mBackend.data.add("clients", new com.google.gson.JsonArray());
        LoginActivity refused = login();
        waitFor(() -> refused.getString(R.string.login_config_error).equals(refused.mMessage.getText().toString()));
        settle();
        assertEquals(2, mBackend.received("GET /apps/platform/config").size());
    }

    /**
     * With the config path failing, the screen keeps asking until four requests in all have gone
     * out, then shows the config error, hence the longer 30-second wait.
     */
    @Test
    public void anUnansweredAppConfigIsAskedForFourTimesThenFails() {
        mBackend.failing.add("/apps/platform/config");
        LoginActivity login = login();
        waitFor(() -> login.getString(R.string.login_config_error).equals(login.mMessage.getText().toString()), 30);
        assertEquals(4, mBackend.received("GET /apps/platform/config").size());
    }

    @Test
    public void goodCredentialsStartTheSessionAndBadOnesShowTheError() {
        LoginActivity login = login();
        // A wrong password keeps the screen open with the bad-credentials message, so the same
        // screen takes the second try.
        logIn(login, "driver", "wrong");
        waitFor(() -> login.getString(R.string.login_bad_credentials).equals(login.mMessage.getText().toString()));

        logIn(login, "driver", "secret");
        // A good login finishes the screen, opens the dashboard, stores the user's token, sets the
        // tint colour, and once the verify call has gone out, exactly one authenticate request has
        // been made.
        waitFor(login::isFinishing);
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("token-driver-1", Prefs.getIdentity(app()).getToken());
        assertEquals("#2E7D32", app().getTintColor());
        waitFor(() -> !mBackend.received("POST /driveaxle/verify").isEmpty());
        assertEquals(1, mBackend.received("POST /driveaxle/authenticate").size());
    }

    @Test
    public void aLoginAlreadyAuthenticatedWithDriveAxleIsTheAppsAuthentication() {
        // With the user flagged as already authenticated, the login's own token becomes the app's
        // authentication and no authenticate request is sent.
        mBackend.data.getAsJsonObject("users").getAsJsonObject("driver").addProperty("driveAxleAuthenticated", true);
        LoginActivity login = login();
        logIn(login, "driver", "secret");
        waitFor(login::isFinishing);
        assertEquals("token-driver-1", app().getAuthentication().getToken());
        assertTrue(mBackend.received("POST /driveaxle/authenticate").isEmpty());
    }

    @Test
    public void theLoadsSyncThatWaitedForPendingWorkflowActionsFollowsThem() throws Exception {
        storeIdentity("driver");
        mBackend.failing.add("/workflow_actions");
        Field listener = Application.class.getDeclaredField("mSessionEventListener");
        listener.setAccessible(true);
        WorkflowManager workflows = ((SessionEventListener) listener.get(app())).mWorkflowManager.get();
        // The manager is reached by reflection through the app's private session listener; with
        // /workflow_actions failing, the test waits for the failed POST and an idle manager, then
        // a fresh launch must add a GET /loads beyond the count taken.
        workflows.saveWorkflowAction("L100", 1L, "arrived", "fv-arrival-1", null);
        waitFor(() -> !mBackend.received("POST /workflow_actions").isEmpty() && !workflows.isProcessing());
        int loads = mBackend.received("GET /loads").size();
        launch();
        waitFor(() -> mBackend.received("GET /loads").size() > loads);
    }

    @Test
    public void aStoredIdentityIsVerifiedWithThePushTokenAndItsSettings() {
        // A push token and a saved settings JSON are stored before the launch, so the verify of
        // the stored identity can send both.
        MessageSubscriptionManager.Companion.saveToken(app(), "push-1");
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("PREF_SAVED_SETTINGS", "{\"units\":\"metric\"}").commit();
        storeIdentity("bypass");
        launch();
        waitFor(() -> !mBackend.received("POST /auth/verify").isEmpty());
        JsonObject verify = mBackend.received("POST /auth/verify").get(0).getAsJsonObject();
        // The body carries the token as gcm_registration_id and the saved settings as a nested
        // object; once verified, the saved settings are removed and DriveManagerService is
        // started.
        assertEquals("push-1", verify.get("gcm_registration_id").getAsString());
        assertEquals("metric", verify.getAsJsonObject("settings").get("units").getAsString());
        waitFor(() -> app().isDriveServiceRunning());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains("PREF_SAVED_SETTINGS"));
        assertEquals(DriveManagerService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // A new push token is kept and DriveAxle is told it.
        Robolectric.buildService(PushMessagingService.class).create().get().onNewToken("push-2");
        assertEquals("push-2", MessageSubscriptionManager.Companion.getToken(app()));
        // pushToken is compared through its JSON text, so the expected value keeps its quotes: a
        // string element prints as "push-2" with them.
        waitFor(() -> mBackend.received("POST /driveaxle/verify").stream()
            .anyMatch(sent -> "\"push-2\"".equals(String.valueOf(sent.getAsJsonObject().get("pushToken")))));
    }

    @Test
    public void aRefusedIdentityLogsOutWithTheExpiredMessage() {
        storeIdentity("driver");
        // The identity is stored with the seeded token before the backend's user gets a new one,
        // so the stored token is refused on verify and the app drops it.
        mBackend.data.getAsJsonObject("users").getAsJsonObject("driver").addProperty("token", "token-driver-2");
        launch();
        waitFor(() -> Prefs.getIdentity(app()) == null);
        Intent login = shadowOf(app()).getNextStartedActivity();
        // Other activities may start first, so started intents are read until LoginActivity's; if
        // it never comes, getNextStartedActivity returns null and the loop fails with a
        // NullPointerException.
        while (!LoginActivity.class.getName().equals(login.getComponent().getClassName())) {
            login = shadowOf(app()).getNextStartedActivity();
        }
        assertEquals("Your session has expired. Please log in again.", login.getStringExtra("ARG_MESSAGE"));
    }

    @Test
    public void logOutClearsTheSessionAndOpensTheLoginUnlessToldNot() {
        storeIdentity("driver");
        MessageSubscriptionManager.Companion.saveToken(app(), "push-1");
        Activity dashboard = launch();
        waitFor(() -> !mBackend.received("POST /driveaxle/verify").isEmpty());
        settle();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(7, new Notification());
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        // The drawer's menu list is its last child, as openFromDrawer also assumes, and its last
        // entry is the one that logs out here.
        ListView list = (ListView) drawer.getChildAt(drawer.getChildCount() - 1);
        list.performItemClick(null, list.getCount() - 1, list.getCount() - 1);
        idle();

        assertNull(Prefs.getIdentity(app()));
        assertNull(app().getAuthentication());
        assertNull(MessageSubscriptionManager.Companion.getToken(app()));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        Intent login = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("finish", false));

        // A LogoutEvent whose second argument is false starts no activity, which the assertNull
        // below checks after idling.
        EventBus.getDefault().post(new LogoutEvent("bye", false));
        idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void comingToTheForegroundSyncsEverythingAndGoingToTheBackgroundPausesTheBypass() {
        storeIdentity("driver");
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        for (String call : new String[]{"GET /loads", "GET /conversations/sync", "GET /todos",
                "GET /paychecks", "GET /rescan_requests"}) {
            waitFor(() -> !mBackend.received(call).isEmpty());
        }
        // The remote config's served value is fetched, unless a fetch of the last 12 hours holds it.
        waitFor(() -> FirebaseRemoteConfig.getInstance().getBoolean("use_continuous_focus"));

        int loads = mBackend.received("GET /loads").size();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Calling onAvailable on each callback the app registered acts as the network coming back;
        // another GET /loads must follow.
        shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onAvailable(null));
        waitFor(() -> mBackend.received("GET /loads").size() > loads);

        // The drive service is started first so going to the background has a bypass to pause;
        // exactly one PauseDrivewyzeEvent must then reach onEvent.
        app().startDriveService();
        dashboard.pause().stop();
        // The app goes to the background a moment after its last activity stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> mPauses.size() == 1);
    }

    @Test
    public void sessionEventsReachTheirManagers() {
        storeIdentity("driver");
        launch();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification ids are the rescan ids plus 4096, so the completed rescan "12" clears 4108
        // and the declined "13" clears 4109, checked with no idle in between.
        notifications.notify(12 + 4096, new Notification());
        notifications.notify(13 + 4096, new Notification());
        EventBus.getDefault().post(new RescanCompletedEvent("12"));
        EventBus.getDefault().post(new RescanDeclinedEvent("13"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // A driver action opens HOSActivity and a stop event stops DriveManagerService, each seen
        // in the next started or stopped intent.
        EventBus.getDefault().post(new DriverActionEvent());
        assertEquals(HOSActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        EventBus.getDefault().post(new StopDrivewyzeEvent());
        assertEquals(DriveManagerService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // A load sync applies the kept load changes again; a deleted load loses them and its
        // route preferences.
        DashboardActivity dashboard = (DashboardActivity) launch();
        Poi poi = GsonRequest.GSON.fromJson("{\"key\":\"poi-x\",\"name\":\"Springfield Fuel\",\"city\":\"Springfield\",\"state\":\"IL\"}", Poi.class);
        dashboard.mConversationManager.saveLoadChange(new LoadChange("change-1", "L100", null,
            new AddStopCommand(new Coordinate(39.8, -89.6), poi)));
        dashboard.mConversationManager.saveRoutePreference("L100", "dm-canal", "{}", "avoid", "Low bridge", "route-1");
        LoadListActivity loads = openFromDrawer(dashboard, "Loads");
        ListView list = loads.findViewById(android.R.id.list);
        // The load list shows L100 with the kept change applied, the added stop's city between its
        // others.
        waitFor(() -> texts(list).contains("Acme Foods: Chicago, IL - Springfield, IL - Dallas, TX"));
        // Removing the first served load makes the refetch treat it as deleted; L100's kept change
        // and route preferences must then be gone.
        mBackend.data.getAsJsonArray("/loads").remove(0);
        loads.refetch();
        waitFor(() -> dashboard.mConversationManager.getLoadChanges().isEmpty());
        assertTrue(dashboard.mConversationManager.getRoutePreferences("L100").isEmpty());

        // A load new to the device takes the backend's location updates setting.
        JsonObject added = mBackend.data.getAsJsonArray("/loads").get(0).getAsJsonObject().deepCopy();
        added.addProperty("id", "L102");
        added.addProperty("locationUpdatesActive", true);
        mBackend.data.getAsJsonArray("/loads").add(added);
        // Coarse location is granted and a network event posted, so the sync that finds L102 new
        // to the device can start sending location updates.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        EventBus.getDefault().post(new com.tordevio.app.NetworkAquiredEvent());
        waitFor(() -> !mBackend.received("POST /location_updates").isEmpty());
    }
}
