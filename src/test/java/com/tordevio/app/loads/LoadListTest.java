/*
 * Robolectric tests for the loads list opened from the drawer. They cover the rows for the header,
 * the rescan request, the active loads and the history link, as well as pull-to-refresh, the sync
 * error header, sticker views, and the events a sync reports when loads or rescan requests change.
 * The test registers itself on the default EventBus in setUp and unregisters in tearDown; its
 * onEvent methods collect events into mEvents. listOf waits until the list's adapter reports the
 * expected row count, because rows arrive from the backend asynchronously.
 */
package com.tordevio.app.loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordevio.app.R;
import com.tordevio.app.TestSupport;
import com.tordevio.sdk.loads.event.LoadDeletedEvent;
import com.tordevio.sdk.scanning.event.RescanCompletedEvent;
import com.tordevio.sdk.scanning.event.RescanDeclinedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class LoadListTest extends TestSupport {
    private BackendServer mBackend;
    /**
     * Collects events in arrival order. Only syncReportsDroppedLoadsAndRescanChanges reads it.
     */
    private final List<Object> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        mBackend = TestSupport.backend();
        TestSupport.storeIdentity("driver");
        // The bus calls the public onEvent methods by their event type. tearDown unregisters so
        // this instance does not stay on the shared default bus after the test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(LoadDeletedEvent event) {
        mEvents.add(event);
    }

    public void onEvent(RescanCompletedEvent event) {
        mEvents.add(event);
    }

    public void onEvent(RescanDeclinedEvent event) {
        mEvents.add(event);
    }

    private static ListView listOf(Activity activity, int rows) {
        ListView list = activity.findViewById(android.R.id.list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getCount() == rows);
        return list;
    }

    private LoadListActivity openLoads() {
        return TestSupport.openFromDrawer(TestSupport.launch(), "Loads");
    }

    @Test
    public void loadsFromTheDrawerListLoadsRequestsAndPastLoads() throws Exception {
        LoadListActivity activity = openLoads();
        // The header, the rescan request, the two active loads and the history link
        ListView list = listOf(activity, 5);
        List<String> texts = TestSupport.texts(list);
        assertTrue(texts.contains("Bill of lading for Load 100 is blurry"));
        assertTrue(texts.contains("Load #100"));
        assertTrue(texts.contains("Acme Foods: Chicago, IL - Dallas, TX"));
        assertTrue(texts.contains("Load #101"));

        // Settling first makes the baseline include the initial fetches, so the refresh must add
        // exactly one.
        TestSupport.settle();
        int fetched = mBackend.received("GET /loads").size();
        android.view.ViewParent swipe = list.getParent();
        // Walks up the parents to the SwipeRefreshLayout. If no ancestor is one, getParent
        // eventually returns null and the loop throws NullPointerException.
        while (!(swipe instanceof SwipeRefreshLayout)) {
            swipe = swipe.getParent();
        }
        // The refresh listener is read from SwipeRefreshLayout's private field mListener by
        // reflection and invoked directly, without simulating a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestSupport.waitFor(() -> mBackend.received("GET /loads").size() == fetched + 1);

        // Position 4 is the history link. It opens the past loads list, whose three rows include
        // Load #90 but not Load #100.
        list.performItemClick(null, 4, 4);
        Activity past = TestSupport.start(shadowOf(activity).getNextStartedActivity());
        List<String> pastTexts = TestSupport.texts(listOf(past, 3));
        assertTrue(pastTexts.contains("Load #90"));
        assertTrue(!pastTexts.contains("Load #100"));

        // Position 3 is the Load #101 row, and clicking it makes L101 the selected load.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals("L101", activity.mListFragment.getSelectedLoadId());
    }

    @Test
    public void failedSyncShowsTheErrorWithTheLastSyncTimeUntilASyncSucceeds() {
        // With loads and rescan requests both failing, the list holds only one row and the error
        // label shows "Never" as the last sync time.
        mBackend.failing.add("/loads");
        mBackend.failing.add("/rescan_requests");
        LoadListActivity activity = openLoads();
        View header = activity.findViewById(R.id.label_error);
        TestSupport.waitFor(() -> header.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.loads_sync_error_with_time, "Never"),
            ((android.widget.TextView) header).getText().toString());
        assertEquals(1, ((ListView) activity.findViewById(android.R.id.list)).getCount());

        mBackend.failing.clear();
        // A refetch after clearing the failures fills all five rows and hides the error label.
        activity.refetch();
        listOf(activity, 5);
        TestSupport.waitFor(() -> header.getVisibility() == View.GONE);
    }

    @Test
    public void stickersShowWithLabelsAndColourOnceTheIconLoads() {
        LoadListActivity activity = openLoads();
        ListView list = listOf(activity, 5);
        // Row 2 is the first active load, after the header and the rescan request. It has two
        // stickers, while row 3 has none and hides its container.
        View hazmatRow = list.getChildAt(2);
        assertEquals(View.VISIBLE, hazmatRow.findViewById(R.id.sticker_container).getVisibility());
        List<String> stickers = TestSupport.texts(hazmatRow.findViewById(R.id.sticker_container));
        assertEquals(2, stickers.size());
        assertTrue(stickers.contains("Hazmat") && stickers.contains("Team"));
        ImageView icon = ((android.view.ViewGroup) hazmatRow.findViewById(R.id.sticker_container))
            .getChildAt(0).findViewById(R.id.sticker_image);
        // The colour filter is set only once the icon has loaded, so the test waits for one equal
        // to a red SRC_ATOP filter.
        PorterDuffColorFilter red = new PorterDuffColorFilter(Color.parseColor("#D32F2F"), PorterDuff.Mode.SRC_ATOP);
        TestSupport.waitFor(() -> red.equals(icon.getColorFilter()));

        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.sticker_container).getVisibility());
    }

    @Test
    public void syncReportsDroppedLoadsAndRescanChanges() {
        LoadListActivity activity = openLoads();
        listOf(activity, 5);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with this id exists once the first sync has filled the list.
        assertTrue(shadowOf(notifications).getNotification(12 + 4096) != null);

        JsonArray loads = mBackend.data.getAsJsonArray("/loads");
        // Dropping L101, completing request 12 and adding declined request 13, then refetching,
        // should yield exactly three events, one of each kind.
        loads.remove(1);
        JsonArray requests = mBackend.data.getAsJsonArray("/rescan_requests");
        requests.get(0).getAsJsonObject().addProperty("status", "completed");
        JsonObject declined = new JsonObject();
        declined.addProperty("id", "13");
        declined.addProperty("status", "declined");
        requests.add(declined);
        activity.refetch();

        TestSupport.waitFor(() -> mEvents.size() == 3);
        assertTrue(mEvents.stream().anyMatch(e -> e instanceof LoadDeletedEvent && ((LoadDeletedEvent) e).getLoadNumber().equals("L101")));
        assertTrue(mEvents.stream().anyMatch(e -> e instanceof RescanCompletedEvent && ((RescanCompletedEvent) e).getId().equals("12")));
        assertTrue(mEvents.stream().anyMatch(e -> e instanceof RescanDeclinedEvent && ((RescanDeclinedEvent) e).getId().equals("13")));
    }
}
