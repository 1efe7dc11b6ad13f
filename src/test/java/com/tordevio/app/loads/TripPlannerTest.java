/*
 * Robolectric tests for the load trip planner (LoadWorkActivity), run against the BackendServer
 * test double. Each test opens a load from the load list, waits until its route is drawn, and then
 * drives the map, stop list, info windows, menus and dialogs. It then checks marker titles, shown
 * texts and the requests the backend recorded. The static helpers turn coordinates into screen
 * points for hit tests and touch events, and wait on the backend's request log. Tests that change
 * the backend's data or its failing paths do so before calling open, so the planner loads with
 * those changes.
 */
package com.tordevio.app.loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordevio.app.R;
import com.tordevio.app.TestSupport;
import com.tordevio.app.navigation.NavigationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TripPlannerTest extends TestSupport {
    /**
     * Load #101's start, middle stop and end as the tests find them on the map; CANAL is where
     * Load #100's low-bridge marker sits.
     */
    static final GeoCoordinate JOLIET = new GeoCoordinate(41.525, -88.0817);
    static final GeoCoordinate LAFAYETTE = new GeoCoordinate(40.4167, -86.8753);
    static final GeoCoordinate INDIANAPOLIS = new GeoCoordinate(39.7684, -86.1581);
    static final GeoCoordinate CANAL = new GeoCoordinate(39.1503, -90.3786);

    /**
     * A fresh backend is taken in setUp for every test, and tests read what it received and edit
     * its data and failing paths.
     */
    private BackendServer mBackend;

    @Before
    public void setUp() {
        mBackend = TestSupport.backend();
        TestSupport.storeIdentity("driver");
        // Fine location is granted up front so navigation and the my-location action can read the
        // GPS provider the tests feed.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Opens the trip planner from the load list's row (Load #100 is row 2, Load #101 row 3) and
     * waits for its route.
     */
    static LoadWorkActivity open(int row) {
        LoadListActivity loads = TestSupport.openFromDrawer(TestSupport.launch(), "Loads");
        ListView list = loads.findViewById(android.R.id.list);
        // Clicking before all 5 rows exist could hit a missing child view, so the wait covers both
        // the adapter and the full row count.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getCount() == 5);
        // The row index is passed as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        // The item click only records the start request on the shadow, so the intent is taken from
        // there and the activity is started by hand.
        return routed(TestSupport.start(shadowOf(loads).getNextStartedActivity()));
    }

    static LoadWorkActivity routed(LoadWorkActivity activity) {
        // && binds tighter than ||, so this is finishing OR (map ready AND progress hidden). A
        // load that closes at once ends the wait without the map ever being read, and map() may be
        // null until the map is ready.
        TestSupport.waitFor(() -> activity.isFinishing() || map(activity) != null
            && activity.findViewById(R.id.route_progress).getVisibility() == View.GONE);
        // The map zooms to the route a moment after it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    static Map map(LoadWorkActivity activity) {
        // The map fragment is found by id, and its map can be null before it is ready, which
        // routed treats as not routed yet.
        return ((AndroidXMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapfragment)).getMap();
    }

    static String overview(LoadWorkActivity activity) {
        return ((TextView) activity.findViewById(R.id.work_overview_text)).getText().toString();
    }

    /**
     * The titles of the markers at the coordinate.
     */
    static List<String> markersAt(LoadWorkActivity activity, GeoCoordinate coordinate) {
        List<String> titles = new ArrayList<>();
        // The coordinate becomes a screen point, and everything the map hit-tests there is cast to
        // MapMarker, so a non-marker object at that point would throw ClassCastException. Titles
        // carry both kind and selection state, e.g. POI_MARKER_UNSELECTED becomes POI_MARKER once
        // tapped.
        for (ViewObject object : map(activity).getSelectedObjects(map(activity).toScreen(coordinate))) {
            titles.add(((MapMarker) object).getTitle());
        }
        return titles;
    }

    /**
     * Taps the map view at the coordinate, as a finger would.
     */
    static void tap(LoadWorkActivity activity, GeoCoordinate coordinate) {
        PointF point = map(activity).toScreen(coordinate);
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.mapfragment).getView();
        // Down and up come 50 ms apart at the same point, far below the 1000 ms hold that
        // longPress uses, so the gesture reads as a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        // Idling runs the handlers the touch posted before the caller asserts.
        TestSupport.idle();
    }

    /**
     * Like markersAt, but it keeps the markers themselves so callers can read descriptions or
     * count them.
     */
    static List<MapMarker> markerObjectsAt(LoadWorkActivity activity, GeoCoordinate coordinate) {
        List<MapMarker> markers = new ArrayList<>();
        for (ViewObject object : map(activity).getSelectedObjects(map(activity).toScreen(coordinate))) {
            markers.add((MapMarker) object);
        }
        return markers;
    }

    static String snackbar(LoadWorkActivity activity) {
        // The snackbar view is inflated later than the route, so its text is read only once the
        // view exists.
        TestSupport.waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    /**
     * The first view of that type below root.
     */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, pre-order: root itself is tested first, then each child subtree in order.
        // Null comes back when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the shown button of that text below root.
     */
    static void click(View root, String text) {
        List<View> found = new ArrayList<>();
        // findViewsWithText needs an ArrayList<View>, so the List is cast through List<?> to
        // satisfy the generics.
        root.findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // Only a visible Button counts, so a label or a hidden button with the same text is
            // skipped. The first match is clicked and idled, and an AssertionError is thrown when
            // none matches.
            if (view instanceof Button && view.isShown()) {
                view.performClick();
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static InfoWindowView infoWindow(LoadWorkActivity activity) {
        // Null when no info window is open, which preventedTripEditsHideAddStop relies on.
        return find(activity.findViewById(R.id.mapfragment), InfoWindowView.class);
    }

    static List<String> detailTexts(LoadWorkActivity activity) {
        // All texts under the detail pane, as collected by TestSupport.texts.
        return TestSupport.texts(activity.findViewById(R.id.load_detail_container));
    }

    /**
     * The change the backend was sent last, once its answer has reached the app.
     */
    static JsonObject lastChange(BackendServer backend, int count) {
        // count is the running total of change POSTs in the test, so the second change is read
        // with count 2. Waiting for the exact size means an extra, unexpected POST stalls the
        // wait.
        TestSupport.waitFor(() -> backend.received("POST /load_changes").size() == count);
        // settle lets the app handle the backend's answer before the caller looks at the UI.
        TestSupport.settle();
        return backend.received("POST /load_changes").get(count - 1).getAsJsonObject();
    }

    @Test
    public void opensWithMarkersLegsAndSummary() {
        // Row 3 of the load list is Load #101.
        LoadWorkActivity activity = open(3);

        assertEquals("Load #101", activity.getTitle().toString());
        assertEquals(List.of("START_MARKER_UNSELECTED"), markersAt(activity, JOLIET));
        assertEquals(List.of("POI_MARKER_UNSELECTED"), markersAt(activity, LAFAYETTE));
        assertEquals(List.of("END_MARKER_UNSELECTED"), markersAt(activity, INDIANAPOLIS));
        // The message is the overview text itself, and a match looks like "123.4 mi 2 h 5 min (+7
        // min traffic)".
        assertTrue(overview(activity), overview(activity).matches("\\d+\\.\\d mi \\d+ h \\d+ min \\(\\+\\d+ min traffic\\)"));
    }

    @Test
    public void aMissingLoadClosesAndADataUriOpensByOrderNumber() {
        // A planner is opened and closed before the direct starts below.
        open(3).finish();
        // An id that matches no load makes the activity finish without routing.
        LoadWorkActivity missing = TestSupport.start(new Intent(TestSupport.app(), LoadWorkActivity.class)
            .putExtra(LoadWorkActivity.ARG_LOAD_ID, "L999"));
        assertTrue(missing.isFinishing());

        // Here the load is found from the order number at the end of the data URI instead of an id
        // extra.
        LoadWorkActivity byOrder = routed(TestSupport.start(new Intent(TestSupport.app(), LoadWorkActivity.class)
            .setData(Uri.parse("driver://app/loads/ORD-101"))));
        assertEquals(List.of("END_MARKER_UNSELECTED"), markersAt(byOrder, INDIANAPOLIS));
    }

    @Test
    public void analysisJudgesTheRouteAndTheRouteBatchIsSent() {
        // Row 2 is Load #100, whose route the analysis script judges.
        LoadWorkActivity activity = open(2);

        assertEquals("This route breaks these rules: leg to stop 2 is over 621 miles", snackbar(activity));
        assertTrue(detailTexts(activity).contains("Low bridge (12 ft 6 in) on Canal St"));
        // Exactly one marker sits at the low bridge's coordinate.
        assertTrue(markerObjectsAt(activity, CANAL).size() == 1);
        JsonObject batch = routeBatch("\"routeBatchUuid\":\"batch-100\"");
        assertEquals(1, batch.getAsJsonArray("routeLegs").size());
    }

    /**
     * The route batch sent whose JSON holds the text, once it has arrived. A batch sent in an
     * earlier test can still arrive, and its send can hold up the route log's sends for up to 10 s.
     */
    JsonObject routeBatch(String text) {
        // The wait is given 30, longer than the default, to cover a batch from an earlier test
        // holding up the sends.
        TestSupport.waitFor(() -> routeBatches().anyMatch(batch -> batch.toString().contains(text)), 30);
        // The first received batch whose JSON holds the text is returned.
        return routeBatches().filter(batch -> batch.toString().contains(text)).findFirst().get().getAsJsonObject();
    }

    java.util.stream.Stream<JsonElement> routeBatches() {
        // The received map is copied under the backend's lock, so the stream works on a snapshot
        // rather than the live map. Keys look like "PUT /routes/batch/<id>", and each one's first
        // body is taken.
        synchronized (mBackend) {
            return new ArrayList<>(mBackend.received.entrySet()).stream()
                .filter(e -> e.getKey().startsWith("PUT /routes/batch/")).map(e -> e.getValue().get(0));
        }
    }

    @Test
    public void aFailedRouteBatchIsCachedAndSentAgainAndA422DropsIt() throws Exception {
        // The batch path fails before the planner opens, so the first upload fails and is written
        // to the cache folder.
        mBackend.failing.add("/routes/batch");
        LoadWorkActivity activity = open(3);
        File folder = new File(activity.getCacheDir(), "route_analysis");
        // Exactly one cached file is expected from that failed send.
        TestSupport.waitFor(() -> folder.list() != null && folder.list().length == 1);
        // The cached file's name minus ".json.gz" is the id the batch is PUT under.
        String tripPlan = folder.list()[0].replace(".json.gz", "");

        mBackend.failing.clear();
        // A file that is not gzip data is added beside the cached batch before resending.
        Files.write(new File(folder, "unreadable.json.gz").toPath(), "not gzip".getBytes());
        activity.mRouteLogManager.checkForAndResendFiles();
        // Both files leave the folder after the resend.
        TestSupport.waitFor(() -> folder.list().length == 0);
        // Two PUTs for the trip plan: the failed first try and the resend.
        assertEquals(2, mBackend.received("PUT /routes/batch/" + tripPlan).size());
        // The unreadable file is still PUT under its name, with its body recorded as JSON null.
        assertTrue(mBackend.received("PUT /routes/batch/unreadable").get(0).isJsonNull());
    }

    @Test
    public void aRouteTheScriptRejectsShowsTheDisconnectedError() {
        // A script that answers allowed: false for every input.
        mBackend.data.addProperty("/analysis/route.js", "function analyze(input) { return JSON.stringify({allowed: false}); }");
        LoadWorkActivity activity = open(2);
        assertEquals(activity.getString(R.string.error_route_graph_diconnected), snackbar(activity));
    }

    @Test
    public void withoutTheScriptRetryIsOfferedAndALegWithoutCoordinatesHasNoDistance() {
        mBackend.data.remove("/analysis/route.js");
        // Load #101 is /loads index 1, and its second stop loses its location, so the leg through
        // it has no coordinates.
        mBackend.data.getAsJsonArray("/loads").get(1).getAsJsonObject().getAsJsonArray("stops").get(1)
            .getAsJsonObject().remove("location");
        LoadWorkActivity activity = open(3);

        // Without the script and with a stop lacking coordinates, the overview shows the
        // no-distance text instead of a mileage.
        assertEquals(activity.getString(R.string.unable_to_compute_distance), overview(activity));
        assertEquals(activity.getString(R.string.error_route_no_connectivity), snackbar(activity));
        // The snackbar carries an action view, which the method name calls retry.
        assertNotNull(activity.findViewById(R.id.snackbar_action));

        // Its pin can be placed.
        ((ViewGroup) activity.findViewById(R.id.stop_list)).getChildAt(1).performClick();
        TestSupport.idle();
        click(activity.findViewById(R.id.map_section), "Move pin");
        // Move pin places the pin at the map's center, so centering on LAFAYETTE sets the
        // coordinates sent by Save pin.
        map(activity).setCenter(LAFAYETTE, Map.Animation.NONE);
        click(activity.findViewById(R.id.map_section), "Save pin");
        assertLocation(lastChange(mBackend, 1), LAFAYETTE.getLatitude(), LAFAYETTE.getLongitude());
    }

    @Test
    public void aLoadWithoutCoordinatesStillSendsItsRouteBatch() {
        for (JsonElement stop : mBackend.data.getAsJsonArray("/loads").get(0).getAsJsonObject().getAsJsonArray("stops")) {
            stop.getAsJsonObject().remove("location");
        }
        open(2);
        routeBatch("\"routeLegs\":[]");
    }

    @Test
    public void stopsSelectFromTheMapAndTheListAndNavigationReturnsTheArrivedStop() {
        LoadWorkActivity activity = open(3);
        // Tapping an unselected stop selects it, drops the _UNSELECTED suffix and shows the
        // route-to-stop button.
        tap(activity, LAFAYETTE);
        assertEquals(List.of("POI_MARKER"), markersAt(activity, LAFAYETTE));
        View routeToStop = activity.findViewById(R.id.route_to_stop);
        assertEquals(View.VISIBLE, routeToStop.getVisibility());
        // A second tap on the same stop clears the selection and hides the button again.
        tap(activity, LAFAYETTE);
        assertEquals(List.of("POI_MARKER_UNSELECTED"), markersAt(activity, LAFAYETTE));
        assertEquals(View.GONE, routeToStop.getVisibility());

        ((ViewGroup) activity.findViewById(R.id.stop_list)).getChildAt(0).performClick();
        TestSupport.idle();
        assertEquals(List.of("START_MARKER"), markersAt(activity, JOLIET));
        routeToStop.performClick();
        // Route-to-stop starts NavigationActivity for a result, and the test starts that intent
        // itself.
        Intent navigation = shadowOf(activity).getNextStartedActivityForResult().intent;
        NavigationActivity navigating = TestSupport.start(navigation);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A fix away from Joliet lets navigation show a distance before arrival.
        shadowOf(locations).simulateLocation(location(41.9, -87.7));
        TestSupport.waitFor(() -> ((TextView) navigating.findViewById(R.id.navigation_distance)).getText().length() > 0);
        // A fix at the selected stop makes navigation finish with RESULT_OK.
        shadowOf(locations).simulateLocation(location(JOLIET.getLatitude(), JOLIET.getLongitude()));
        TestSupport.idle();
        assertTrue(navigating.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(navigating).getResultCode());

        // The start marker is tapped first, so it is deselected before the result comes back.
        tap(activity, JOLIET);
        // The result is delivered by calling onActivityResult directly with request code 4444. The
        // start marker is selected again afterwards.
        activity.onActivityResult(4444, Activity.RESULT_OK, shadowOf(navigating).getResultIntent());
        TestSupport.idle();
        assertEquals(List.of("START_MARKER"), markersAt(activity, JOLIET));
    }

    static void longPress(LoadWorkActivity activity, GeoCoordinate coordinate) {
        PointF point = map(activity).toScreen(coordinate);
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.mapfragment).getView();
        long now = SystemClock.uptimeMillis();
        // The main looper advances 1 s between down and up so the long-press timeout fires while
        // the finger is still down. The up event carries an event time 1000 ms after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, point.x, point.y, 0));
        TestSupport.idle();
    }

    static void assertLocation(JsonObject change, double lat, double lng) {
        // Coordinates come from the change's data.location and are compared within 0.001 degrees.
        JsonObject location = change.getAsJsonObject("data").getAsJsonObject("location");
        assertEquals(lat, location.get("lat").getAsDouble(), 0.001);
        assertEquals(lng, location.get("lng").getAsDouble(), 0.001);
    }

    @Test
    public void editsAreSavedAppliedAndRecalculated() {
        LoadWorkActivity activity = open(3);
        // A point off the route, where the long press offers to add a stop.
        GeoCoordinate point = new GeoCoordinate(41.0, -87.3);
        longPress(activity, point);
        assertEquals(List.of("Add a stop here?", "Add stop", "Add via"), TestSupport.texts(infoWindow(activity)));
        click(infoWindow(activity), "Add stop");
        // This is the first change POST of the test.
        assertEquals("add_stop", lastChange(mBackend, 1).get("command").getAsString());
        // The new stop makes four rows in the list, and only then is the re-route awaited.
        TestSupport.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.stop_list)).getChildCount() == 4);
        routed(activity);
        assertEquals(List.of("USER_MARKER"), markersAt(activity, point));

        tap(activity, LAFAYETTE);
        click(activity.findViewById(R.id.map_section), "Move pin");
        // The pin goes to the map center, so the saved stop lands at 40.5, -86.9, sent as change
        // 2.
        map(activity).setCenter(new GeoCoordinate(40.5, -86.9), Map.Animation.NONE);
        click(activity.findViewById(R.id.map_section), "Save pin");
        assertLocation(lastChange(mBackend, 2), 40.5, -86.9);
        routed(activity);
        assertEquals(List.of("POI_MARKER"), markersAt(activity, new GeoCoordinate(40.5, -86.9)));

        click(activity.findViewById(R.id.map_section), "Move pin");
        tap(activity, LAFAYETTE);
        // Reset sends change 3, which carries LAFAYETTE's coordinates again.
        click(infoWindow(activity), "Reset");
        assertLocation(lastChange(mBackend, 3), LAFAYETTE.getLatitude(), LAFAYETTE.getLongitude());
        routed(activity);

        // From here change POSTs fail, so Add via ends in the save-pin error toast instead of a
        // new change.
        mBackend.failing.add("/load_changes");
        longPress(activity, point);
        click(infoWindow(activity), "Add via");
        TestSupport.waitFor(() -> activity.getString(R.string.save_pin_error_message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aStopsRecommendationCanBeAcceptedOrIgnored() {
        LoadWorkActivity activity = open(2);
        GeoCoordinate dallas = new GeoCoordinate(32.7767, -96.797);
        // The recommendation marker's recorded position, 32.78, -96.80, is close enough to the
        // tapped point for the hit test to find both.
        tap(activity, dallas);
        assertTrue(markersAt(activity, new GeoCoordinate(32.78, -96.80)).contains("RECOMMENDATION_MARKER"));
        assertTrue(TestSupport.texts(infoWindow(activity)).contains("Trucks enter from Record St"));
        click(infoWindow(activity), "Move stop");
        JsonObject accepted = lastChange(mBackend, 1);
        // The accepted change names its source record and moves the stop to the recommended point.
        assertEquals("rec-20", accepted.getAsJsonObject("data").get("sourceRecord").getAsString());
        assertLocation(accepted, 32.78, -96.80);

        routed(activity);
        tap(activity, new GeoCoordinate(32.78, -96.80));
        tap(activity, new GeoCoordinate(32.78, -96.80));
        click(infoWindow(activity), "Ignore");
        // Ignore sends the second change of the test, with a different command.
        assertEquals("ignore_recommendation", lastChange(mBackend, 2).get("command").getAsString());
    }

    static void clickText(View root, String text) {
        // Unlike click, the first view with the text is clicked whatever its type or visibility,
        // and an empty result throws IndexOutOfBoundsException.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        TestSupport.idle();
    }

    @Test
    public void maneuversCanBeRoutedAroundIgnoredOrViewed() {
        // A package under the maps app's name is put in the shadow package manager before the
        // planner opens.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(TestSupport.app().getPackageManager()).installPackage(maps);
        LoadWorkActivity activity = open(2);
        clickText(activity.findViewById(R.id.maneuver_list), "Low bridge (12 ft 6 in) on Canal St");
        click(infoWindow(activity), "Street view");
        // Street view asks for confirmation first, and the positive button accepts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The URL holds the bridge's coordinates rounded to two places: 39.1503 becomes 39.15 and
        // -90.3786 becomes -90.38.
        assertEquals("https://maps.example.com/streetview?lat=39.15&lng=-90.38",
            shadowOf(activity).getNextStartedActivity().getDataString());

        clickText(activity.findViewById(R.id.maneuver_list), "Low bridge (12 ft 6 in) on Canal St");
        click(infoWindow(activity), "Route around");
        // Route around records an avoid decision with the backend, then the route is recomputed.
        TestSupport.waitFor(() -> mBackend.received("POST /route_preferences").size() == 1);
        assertEquals("avoid", mBackend.received("POST /route_preferences").get(0).getAsJsonObject().get("routeDecision").getAsString());
        routed(activity);
        assertTrue(detailTexts(activity).contains("Avoided: Low bridge (12 ft 6 in) on Canal St"));

        activity.finish();
        // The avoided state is still shown after closing and opening the same load again.
        LoadWorkActivity reopened = open(2);
        assertTrue(detailTexts(reopened).contains("Avoided: Low bridge (12 ft 6 in) on Canal St"));
        clickText(reopened.findViewById(R.id.maneuver_list), "Avoided: Low bridge (12 ft 6 in) on Canal St");
        click(infoWindow(reopened), "Ignore");
        // Ignore posts the second preference, and the maneuver is then labeled Ignored.
        TestSupport.waitFor(() -> mBackend.received("POST /route_preferences").size() == 2);
        routed(reopened);
        assertTrue(detailTexts(reopened).contains("Ignored: Low bridge (12 ft 6 in) on Canal St"));
    }

    @Test
    public void theHOSLimitIsMarkedAndItsOptionsRecalculate() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
        // The driving-range limit is set one hour from now, formatted with a zone offset by the X
        // pattern.
        mBackend.data.getAsJsonObject("/hos/status").addProperty("limitsDrivingRange",
            iso.format(new Date(System.currentTimeMillis() + 3600 * 1000)));
        // The HOS status the app already has when the trip planner opens shows on its map.
        open(3).finish();
        LoadWorkActivity activity = open(3);
        TestSupport.waitFor(() -> activity.findViewById(R.id.hos_summary).getVisibility() == View.VISIBLE);
        // The HOS marker is first looked for on the leg from Joliet to Lafayette.
        GeoCoordinate limit = hosMarker(activity, JOLIET, LAFAYETTE);
        tap(activity, limit);
        assertEquals(activity.getString(R.string.hos_info_title), ((TextView) activity.findViewById(R.id.poi_name)).getText().toString());

        activity.findViewById(R.id.show_hos_button).performClick();
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), Spinner.class).setSelection(1);
        // The hours box is the third child of the spinner's parent, and 0.5 hours shows below as
        // "0h 30m".
        EditText hours = (EditText) ((ViewGroup) find(dialog.getWindow().getDecorView(), Spinner.class).getParent()).getChildAt(2);
        hours.setText("0.5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        routed(activity);
        // Spinner position 1 makes the summary start from the named stop.
        assertEquals("Globex Depot", ((TextView) activity.findViewById(R.id.summary_start_from)).getText().toString());
        assertEquals("0h 30m", ((TextView) activity.findViewById(R.id.summary_hos)).getText().toString());
        // hosMarker throws if nothing is found, so this checks that the limit moved onto the next
        // leg.
        hosMarker(activity, LAFAYETTE, INDIANAPOLIS);
    }

    /**
     * Where the HOS marker is along the straight leg from a to b.
     */
    static GeoCoordinate hosMarker(LoadWorkActivity activity, GeoCoordinate a, GeoCoordinate b) {
        // 201 evenly spaced points are sampled, i = 0 to 200 inclusive, on the straight line in
        // degrees between a and b. For i = 100 from JOLIET to LAFAYETTE, that gives 40.97085,
        // -87.4785. The first point whose hit test holds a marker with the HOS description is
        // returned.
        for (int i = 0; i <= 200; i++) {
            GeoCoordinate point = new GeoCoordinate(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * i / 200,
                a.getLongitude() + (b.getLongitude() - a.getLongitude()) * i / 200);
            for (MapMarker marker : markerObjectsAt(activity, point)) {
                if ("HOS_CIRCLE_DESC".equals(marker.getDescription())) {
                    return point;
                }
            }
        }
        throw new AssertionError("no HOS marker");
    }

    @Test
    public void layersShowThePoisAlongTheRoute() {
        LoadWorkActivity activity = open(2);
        RoboMenu menu = new RoboMenu(activity);
        // The menu is built by hand on a RoboMenu, since the test never shows an action bar.
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        // Layer 0 with a radius of 5 brings up the fuel stop.
        search(activity, 0, "5");
        GeoCoordinate fuel = new GeoCoordinate(40.0, -89.5);
        TestSupport.waitFor(() -> !markerObjectsAt(activity, fuel).isEmpty());
        tap(activity, fuel);
        assertEquals("Big Rig Fuel", ((TextView) activity.findViewById(R.id.poi_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.poi_info_navigate).getVisibility());
        activity.findViewById(R.id.poi_info_add_stop).performClick();
        // Add stop from the POI info sends the POI's key in the change data.
        JsonObject change = lastChange(mBackend, 1);
        assertEquals("poi-fuel-1", change.getAsJsonObject("data").getAsJsonObject("poi").get("key").getAsString());

        // Layer 1 with a radius of 1 finds nothing, and a toast says so.
        search(activity, 1, "1");
        TestSupport.waitFor(() -> "No search results found.".equals(ShadowToast.getTextOfLatestToast()));
        // A failing corridor lookup shows a toast that the layers couldn't be loaded.
        mBackend.failing.add("/pois/corridor");
        search(activity, 1, "5");
        TestSupport.waitFor(() -> "The selected layers couldn't be loaded at this time.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Picks only the layer at that index, with the radius, in the search dialog.
     */
    static void search(LoadWorkActivity activity, int layer, String radius) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView layers = dialog.getListView();
        for (int i = 0; i < layers.getCount(); i++) {
            // Each row whose checked state differs from the wanted one is clicked, which toggles
            // it, so only the given layer ends up checked.
            if (layers.isItemChecked(i) != (i == layer)) {
                layers.performItemClick(layers.getChildAt(i), i, i);
            }
        }
        // The first EditText in the dialog takes the radius.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(radius);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void preventedTripEditsHideAddStop() {
        // Load #100 is /loads index 0, and here it forbids trip edits.
        mBackend.data.getAsJsonArray("/loads").get(0).getAsJsonObject().addProperty("preventTripEdits", true);
        // No icon is fetched, so the tapped POI is shown at its placeholder's size.
        for (JsonElement poi : mBackend.data.getAsJsonArray("pois")) {
            poi.getAsJsonObject().addProperty("icon_url", "fuel.png");
        }
        LoadWorkActivity activity = open(2);
        search(activity, 0, "5");
        GeoCoordinate fuel = new GeoCoordinate(40.0, -89.5);
        TestSupport.waitFor(() -> !markerObjectsAt(activity, fuel).isEmpty());
        tap(activity, fuel);
        // With edits prevented, the POI info hides Add stop.
        assertEquals(View.GONE, activity.findViewById(R.id.poi_info_add_stop).getVisibility());
        longPress(activity, fuel);
        // A long press opens no add-stop info window either.
        assertNull(infoWindow(activity));
    }

    static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void theOverviewBarCyclesTheSplitAndTheMapTogglesAndFindsTheDriver() {
        LoadWorkActivity activity = open(3);
        View details = activity.findViewById(R.id.load_detail_container);
        // Each click on the overview bar moves the detail pane's weight to the next value, 7, 1
        // then 4. The 1 s idle lets the change finish before the weight is read.
        for (float weight : new float[]{7, 1, 4}) {
            activity.findViewById(R.id.work_overview_bar).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(weight, ((LinearLayout.LayoutParams) details.getLayoutParams()).weight, 0.01);
        }

        // Each map-type selection switches between the hybrid and plain truck day schemes.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_map_type));
        assertEquals("hybrid.truck.day", map(activity).getMapScheme());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_map_type));
        assertEquals("truck.day", map(activity).getMapScheme());

        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, my-location shows the location-disabled dialog instead of moving the map.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_my_location));
        assertEquals(activity.getString(R.string.location_disabled_dialog_title),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(42.5, -87.5));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_my_location));
        // Only the vertical position is checked: the driver's last known point must lie within the
        // map's height.
        PointF driver = map(activity).toScreen(new GeoCoordinate(42.5, -87.5));
        assertTrue(driver.y >= 0 && driver.y <= map(activity).getHeight());
    }
}
