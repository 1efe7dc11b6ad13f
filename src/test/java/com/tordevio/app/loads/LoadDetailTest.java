/*
 * Robolectric tests for a load's work screen, opened with TripPlannerTest.open(3). They cover
 * workflow actions sent through an arrival form and retried, stop weather, POI details with call
 * and navigate, and per-load location update timers run by TrackingManager. Tests work the UI
 * through the rows stopRow returns, then reach into the activity's managers and the fake backend's
 * recorded requests to check what was sent. EventBus events are posted directly to trigger
 * retries, clean-up of a deleted load and logout. sync and the last three tests check that a
 * backend load sync keeps local location-update and weather state and starts no second timer.
 */
package com.tordevio.app.loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordevio.app.R;
import com.tordevio.app.TestSupport;
import com.tordevio.app.loads.event.ProcessWorkflowEvent;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.app.tracking.TrackingManager;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.event.LoadDeletedEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class LoadDetailTest extends TestSupport {
    private BackendServer mBackend;

    @Before
    public void setUp() {
        mBackend = TestSupport.backend();
        TestSupport.storeIdentity("driver");
        // Both location permissions are granted up front. One test later denies the fine
        // permission to reach the settings screen.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Index 0 is the first stop and index 1 the POI depot. Tests expand a row before touching its
     * inner controls, and getChildAt returns null for an index past the last row.
     */
    static View stopRow(LoadWorkActivity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.stop_list)).getChildAt(index);
    }

    @Test
    public void aWorkflowActionReachesTheBackendOrStaysPendingUntilTheNextTry() {
        // The endpoint fails from the start, so the first post fails and the action stays pending.
        mBackend.failing.add("/workflow_actions");
        LoadWorkActivity activity = TripPlannerTest.open(3);
        stopRow(activity, 0).findViewById(R.id.stop_expand).performClick();
        // "Arrived" does not post directly. It opens the arrival form for a result.
        TripPlannerTest.click(stopRow(activity, 0), "Arrived");
        ShadowActivity.IntentForResult form = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("arrival", form.intent.getStringExtra(NewConversationFormActivity.ARG_FORM_CODE));
        NewConversationFormActivity arrival = TestSupport.start(form.intent);
        RoboMenu menu = new RoboMenu(arrival);
        arrival.onCreateOptionsMenu(menu);
        arrival.onOptionsItemSelected(menu.findItem(R.id.action_send));
        // Robolectric does not pass results between activities, so the form's result code and
        // intent are handed back to the load screen by hand.
        assertEquals(5523, shadowOf(arrival).getResultCode());

        activity.onActivityResult(form.requestCode, 5523, shadowOf(arrival).getResultIntent());
        // The wait ends after one failed post, once the manager has finished processing.
        TestSupport.waitFor(() -> mBackend.received("POST /workflow_actions").size() == 1 && !activity.mWorkflowManager.isProcessing());
        mBackend.failing.clear();
        // Clearing the failure and posting ProcessWorkflowEvent retries the pending action. The
        // second post carries the action and the form version.
        EventBus.getDefault().post(new ProcessWorkflowEvent());
        TestSupport.waitFor(() -> mBackend.received("POST /workflow_actions").size() == 2 && !activity.mWorkflowManager.isProcessing());
        JsonObject sent = mBackend.received("POST /workflow_actions").get(1).getAsJsonObject();
        assertEquals("arrived", sent.get("action").getAsString());
        assertEquals("fv-arrival-1", sent.get("formVersionUuid").getAsString());

        // Sent actions are pending no more, and a deleted load's are dropped.
        mBackend.failing.add("/workflow_actions");
        // This action fails as the third post. LoadDeletedEvent for L101 is posted before
        // ProcessWorkflowEvent, so the retry finds nothing to send and the count stays at 3.
        activity.mWorkflowManager.saveWorkflowAction("L101", 11L, "arrived", "fv-arrival-1", null);
        TestSupport.waitFor(() -> mBackend.received("POST /workflow_actions").size() == 3 && !activity.mWorkflowManager.isProcessing());
        EventBus.getDefault().post(new LoadDeletedEvent("L101"));
        EventBus.getDefault().post(new ProcessWorkflowEvent());
        // settle is used instead of waitFor because the check is that no new request arrives.
        TestSupport.settle();
        assertEquals(3, mBackend.received("POST /workflow_actions").size());
    }

    @Test
    public void aStopsWeatherShowsItsForecastAndIsFetchedAgainAfterAStopChange() {
        LoadWorkActivity activity = TripPlannerTest.open(3);
        stopRow(activity, 0).findViewById(R.id.stop_expand).performClick();
        // The weather toggle fetches GET /weather and fills the stop's weather text with the
        // forecast.
        stopRow(activity, 0).findViewById(R.id.stop_weather_toggle).performClick();
        TextView weather = stopRow(activity, 0).findViewById(R.id.stop_weather);
        TestSupport.waitFor(() -> "Snow showers, 28°F".equals(weather.getText().toString()));

        // A long press on the map followed by "Add stop" changes the stops. A second GET /weather
        // and the refilled text show that stop 0's weather was fetched again.
        TripPlannerTest.longPress(activity, new com.here.android.mpa.common.GeoCoordinate(41.0, -87.3));
        TripPlannerTest.click(TripPlannerTest.infoWindow(activity), "Add stop");
        // The row is looked up again on every poll rather than reusing the earlier TextView.
        TestSupport.waitFor(() -> mBackend.received("GET /weather").size() > 1
            && "Snow showers, 28°F".equals(((TextView) stopRow(activity, 0).findViewById(R.id.stop_weather)).getText().toString()));
    }

    @Test
    public void aLoadThatPreventsNavigationHidesThePoisNavigateAction() {
        // Index 1 of "/loads" is L101, the load this screen opens; removing it elsewhere in this
        // file drops L101.
        mBackend.data.getAsJsonArray("/loads").get(1).getAsJsonObject().addProperty("preventNavigation", true);
        LoadWorkActivity activity = TripPlannerTest.open(3);
        View depot = stopRow(activity, 1);
        depot.findViewById(R.id.stop_expand).performClick();
        depot.findViewById(R.id.stop_poi_details).performClick();
        TestSupport.idle();
        // PoiDetailsDialog is a child fragment of the fragment tagged TAG_DETAIL_FRAGMENT, so it
        // is found through that fragment's child manager.
        PoiDetailsDialog dialog = (PoiDetailsDialog) activity.getSupportFragmentManager().findFragmentByTag("TAG_DETAIL_FRAGMENT")
            .getChildFragmentManager().findFragmentByTag(PoiDetailsDialog.TAG);
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.poi_info_navigate).getVisibility());
    }

    @Test
    public void aStopFromAPoiShowsItsDetailsToCallOrNavigate() {
        LoadWorkActivity activity = TripPlannerTest.open(3);
        View depot = stopRow(activity, 1);
        depot.findViewById(R.id.stop_expand).performClick();
        depot.findViewById(R.id.stop_poi_details).performClick();
        TestSupport.idle();
        View sheet = activity.getWindow().getDecorView().getRootView();
        PoiDetailsDialog dialog = (PoiDetailsDialog) activity.getSupportFragmentManager().findFragmentByTag("TAG_DETAIL_FRAGMENT")
            .getChildFragmentManager().findFragmentByTag(PoiDetailsDialog.TAG);
        assertTrue(TestSupport.texts(dialog.getView()).containsAll(java.util.List.of("Globex Depot", "Dock 4, check in at the gate", "555-0142")));

        dialog.getView().findViewById(R.id.poi_info_call).performClick();
        // Without the telephony feature, the call button only shows a toast.
        assertEquals(TestSupport.app().getString(R.string.error_no_telephony), ShadowToast.getTextOfLatestToast());
        shadowOf(TestSupport.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        depot.findViewById(R.id.stop_poi_details).performClick();
        TestSupport.idle();
        // The dialog is looked up again after each reopening before its buttons are clicked.
        dialog = (PoiDetailsDialog) activity.getSupportFragmentManager().findFragmentByTag("TAG_DETAIL_FRAGMENT")
            .getChildFragmentManager().findFragmentByTag(PoiDetailsDialog.TAG);
        dialog.getView().findViewById(R.id.poi_info_call).performClick();
        // With telephony enabled, the call button starts an ACTION_DIAL intent.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

        depot.findViewById(R.id.stop_poi_details).performClick();
        TestSupport.idle();
        dialog = (PoiDetailsDialog) activity.getSupportFragmentManager().findFragmentByTag("TAG_DETAIL_FRAGMENT")
            .getChildFragmentManager().findFragmentByTag(PoiDetailsDialog.TAG);
        dialog.getView().findViewById(R.id.poi_info_navigate).performClick();
        // Navigate starts NavigationActivity for a result, with the stop under ARG_DESTINATION
        // inside the ARG_BUNDLE extra.
        Intent navigation = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NavigationActivity.class.getName(), navigation.getComponent().getClassName());
        assertEquals("Globex Depot", navigation.getBundleExtra("ARG_BUNDLE").<com.tordevio.sdk.loads.Stop>getParcelable("ARG_DESTINATION").getName());
    }

    @Test
    public void locationUpdatesStartSendAndStopWithTheirTimer() {
        LoadWorkActivity activity = TripPlannerTest.open(3);
        LocationUpdateView updates = activity.findViewById(R.id.load_update_view);
        assertEquals(View.VISIBLE, updates.getVisibility());
        TrackingManager tracking = updates.mTrackingManager;
        // The first tap starts updates and posts one at once. That post is sent before any last
        // known location is set and carries error UNKNOWN.
        updates.findViewById(R.id.load_update_button).performClick();
        TestSupport.waitFor(() -> mBackend.received("POST /location_updates").size() == 1);
        assertEquals("UNKNOWN", mBackend.received("POST /location_updates").get(0).getAsJsonObject().get("error").getAsString());
        assertTrue(activity.mLoadManager.getLoad("L101").isLocationUpdatesActive());
        // Timers are keyed by load reference, and this load's interval is 15.
        assertEquals(15L, tracking.getTimerKeyForLoadReference("L101").getInterval());

        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(41.6);
        fix.setLongitude(-88.0);
        // The network fix becomes the last known location. The latitude is compared within 0.0001.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        tracking.saveLocationUpdate("L101");
        TestSupport.waitFor(() -> mBackend.received("POST /location_updates").size() == 2);
        JsonObject reading = mBackend.received("POST /location_updates").get(1).getAsJsonObject().getAsJsonObject("reading");
        assertEquals(41.6, reading.getAsJsonObject("location").get("latitude").getAsDouble(), 0.0001);
        // The same Location object is marked as mock, and the next update reports MOCK_LOCATION.
        fix.setMock(true);
        tracking.saveLocationUpdate("L101");
        TestSupport.waitFor(() -> mBackend.received("POST /location_updates").size() == 3);
        assertEquals("MOCK_LOCATION", mBackend.received("POST /location_updates").get(2).getAsJsonObject().get("error").getAsString());

        // A second tap turns updates off and leaves no timer running.
        updates.findViewById(R.id.load_update_button).performClick();
        assertFalse(activity.mLoadManager.getLoad("L101").isLocationUpdatesActive());
        assertTrue(tracking.getMTimers().isEmpty());

        // Overdue timers start again at once; the timer of a load that is gone is dropped.
        updates.findViewById(R.id.load_update_button).performClick();
        TestSupport.waitFor(() -> mBackend.received("POST /location_updates").size() == 4);
        com.tordevio.sdk.loads.Load load = activity.mLoadManager.getLoad("L101");
        // Setting locationUpdatedAt one hour back (3600 * 1000 ms) makes the timer overdue, so
        // checkTimers(true) sends the fifth post at once.
        load.setLocationUpdatedAt(new Date(System.currentTimeMillis() - 3600 * 1000));
        activity.mLoadManager.updateLoad(load);
        tracking.checkTimers(true);
        TestSupport.waitFor(() -> mBackend.received("POST /location_updates").size() == 5);
        // Removing L101 from the backend and syncing drops it locally. checkTimers(false) then
        // discards its timer.
        mBackend.data.getAsJsonArray("/loads").remove(1);
        activity.mLoadManager.synchronize();
        TestSupport.waitFor(() -> activity.mLoadManager.getLoad("L101") == null);
        tracking.checkTimers(false);
        assertTrue(tracking.getMTimers().isEmpty());

        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The old load object is rebound so the button reacts to the denied permission. The tap
        // opens the app details settings with a "package:" data URI.
        updates.updateView(load);
        updates.findViewById(R.id.load_update_button).performClick();
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void loggingOutEndsTheLocationRequest() {
        LoadWorkActivity activity = TripPlannerTest.open(3);
        activity.findViewById(R.id.load_update_button).performClick();
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Starting updates registers one location request by pending intent, and LogoutEvent
        // removes it.
        assertEquals(1, shadowOf(locations).getLocationUpdatePendingIntents().size());
        EventBus.getDefault().post(new LogoutEvent("bye", false));
        TestSupport.idle();
        assertTrue(shadowOf(locations).getLocationUpdatePendingIntents().isEmpty());
    }

    /**
     * Syncs the loads from the backend and waits until the trip planner's load is the synced one.
     */
    static void sync(LoadWorkActivity activity) {
        // The wait compares references, so it ends only when a sync replaces the stored Load
        // object with a new instance.
        Load before = activity.mLoadManager.getLoad("L101");
        activity.mLoadManager.synchronize();
        TestSupport.waitFor(() -> activity.mLoadManager.getLoad("L101") != before);
    }

    @Test
    public void theDriversLocationUpdatesAndStopWeatherSurviveALoadSync() {
        LoadWorkActivity activity = TripPlannerTest.open(3);
        stopRow(activity, 0).findViewById(R.id.stop_expand).performClick();
        stopRow(activity, 0).findViewById(R.id.stop_weather_toggle).performClick();
        activity.findViewById(R.id.load_update_button).performClick();
        // The wait holds until an update has stamped locationUpdatedAt, so the sync is checked
        // against real local values.
        TestSupport.waitFor(() -> activity.mLoadManager.getLoad("L101").getLocationUpdatedAt() != null);
        sync(activity);
        Load load = activity.mLoadManager.getLoad("L101");
        assertTrue(load.isLocationUpdatesActive());
        assertNotNull(load.getLocationUpdatedAt());
        // Only the first stop (internal id 1) had its weather toggled, so stop 2 stays off after
        // the sync.
        assertTrue(load.getStopByInternal(1L).isShowWeather());
        assertFalse(load.getStopByInternal(2L).isShowWeather());
    }

    @Test
    public void loadSyncsStartNoSecondTimerForALoad() {
        LoadWorkActivity activity = TripPlannerTest.open(3);
        activity.findViewById(R.id.load_update_button).performClick();
        TestSupport.waitFor(() -> mBackend.received("POST /location_updates").size() == 1);
        sync(activity);
        sync(activity);
        // After two syncs and settling, the count is still 1, so no sync started a second timer
        // that posted at once.
        TestSupport.settle();
        assertEquals(1, mBackend.received("POST /location_updates").size());
    }

    @Test
    public void everyOverdueLoadIsRescheduled() {
        // Index 0 is L100. It is given updates with interval 15, and both loads are marked active
        // before the screen opens.
        JsonObject other = mBackend.data.getAsJsonArray("/loads").get(0).getAsJsonObject();
        other.addProperty("locationUpdatesEnabled", true);
        other.addProperty("locationUpdatesInterval", 15);
        for (int i = 0; i < 2; i++) {
            mBackend.data.getAsJsonArray("/loads").get(i).getAsJsonObject().addProperty("locationUpdatesActive", true);
        }
        LoadWorkActivity activity = TripPlannerTest.open(3);
        TrackingManager tracking = ((LocationUpdateView) activity.findViewById(R.id.load_update_view)).mTrackingManager;
        TestSupport.waitFor(() -> activity.mLoadManager.getLoad("L100").getLocationUpdatedAt() != null
            && activity.mLoadManager.getLoad("L101").getLocationUpdatedAt() != null);
        for (String id : new String[] {"L100", "L101"}) {
            Load load = activity.mLoadManager.getLoad(id);
            load.setLocationUpdatedAt(new Date(System.currentTimeMillis() - 3600 * 1000));
            activity.mLoadManager.updateLoad(load);
        }
        int sent = mBackend.received("POST /location_updates").size();
        // Both loads are an hour overdue, so one update is sent for each and two timers remain.
        tracking.checkTimers(true);
        TestSupport.waitFor(() -> mBackend.received("POST /location_updates").size() == sent + 2);
        assertEquals(2, tracking.getMTimers().size());
    }
}
