/*
 * Drives the paycheck screens against the local backend under Robolectric. Each test opens the
 * list from the dashboard drawer, waits until the rows are laid out, and compares their texts.
 * Tests set outcomes through the backend's shared state before the list syncs: they add a path to
 * failing so its calls answer 500, or replace the data stored under a path.
 */
package com.tordevio.app.payroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.tordevio.app.R;
import com.tordevio.app.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PayrollTest extends TestSupport {
    private BackendServer mBackend;

    @Before
    public void setUp() {
        mBackend = TestSupport.backend();
        TestSupport.storeIdentity("driver");
    }

    /**
     * Waits until the adapter holds exactly count items and as many row views are attached, so
     * texts reads whole rows rather than a half-built list.
     */
    private static RecyclerView rows(Activity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
            && list.getChildCount() == count);
        return list;
    }

    private static String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.label_empty_paychecks)).getText().toString();
    }

    @Test
    public void paychecksFromTheDrawerListWithFormattedValues() {
        PaycheckListActivity activity = TestSupport.openFromDrawer(TestSupport.launch(), "Paychecks");
        assertEquals("Paychecks", activity.getSupportActionBar().getTitle().toString());
        List<String> texts = TestSupport.texts(rows(activity, R.id.paycheck_list, 2));
        // Each row gives two texts, its week and its amount, so two rows yield four strings in
        // list order, newest week first.
        assertEquals(List.of("Week of Dec 7", "$1,523.45", "Week of Nov 30", "$1,388.00"), texts);
    }

    @Test
    public void failedSyncShowsTheErrorAsHeaderOrInTheEmptyView() {
        // Any call whose path starts with /paychecks now answers 500, so the first sync fails
        // before anything was loaded.
        mBackend.failing.add("/paychecks");
        PaycheckListActivity activity = TestSupport.openFromDrawer(TestSupport.launch(), "Paychecks");
        // With no successful sync yet, the error message is formatted with "Never" and shown in
        // the empty view in place of a list.
        String never = activity.getString(R.string.message_payroll_sync_error, "Never");
        TestSupport.waitFor(() -> never.equals(label(activity))
            && activity.findViewById(R.id.layout_empty_paychecks).getVisibility() == View.VISIBLE);

        mBackend.failing.clear();
        activity.mPayrollManager.synchronize();
        // Once failing is cleared the sync loads both paychecks. A second failing sync keeps them
        // and adds a header row, giving three children, and that header names the earlier sync's
        // time rather than "Never".
        RecyclerView list = rows(activity, R.id.paycheck_list, 2);
        mBackend.failing.add("/paychecks");
        activity.mPayrollManager.synchronize();
        TestSupport.waitFor(() -> list.getChildCount() == 3);
        String header = TestSupport.texts(list).get(0);
        assertTrue(header.startsWith("Could not update paychecks. Last updated: "));
        assertTrue(!header.endsWith("Never"));
    }

    @Test
    public void emptySyncShowsTheEmptyMessage() {
        // A GET answers the data stored under its path, so an empty array makes the sync succeed
        // with no paychecks. The progress view must also be gone before the label is read.
        mBackend.data.add("/paychecks", new JsonArray());
        PaycheckListActivity activity = TestSupport.openFromDrawer(TestSupport.launch(), "Paychecks");
        TestSupport.waitFor(() -> activity.findViewById(R.id.layout_empty_paychecks).getVisibility() == View.VISIBLE
            && activity.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.message_empty_paychecks), label(activity));
    }

    @Test
    public void tappingOpensLineItemsLevelByLevel() {
        PaycheckListActivity activity = TestSupport.openFromDrawer(TestSupport.launch(), "Paychecks");
        rows(activity, R.id.paycheck_list, 2).getChildAt(0).performClick();
        Activity detail = TestSupport.start(shadowOf(activity).getNextStartedActivity());
        assertEquals("Week of Dec 7", detail.getTitle().toString());
        RecyclerView items = rows(detail, R.id.line_item_list, 4);
        assertEquals(List.of("Linehaul", "$1,200.00", "Detention", "3h 30m", "Miles", "1,840",
            "Note", "Paid by direct deposit"), TestSupport.texts(items));

        items.getChildAt(1).performClick();
        // getNextStartedActivity consumes the intent, so null means tapping the Detention row
        // started nothing, while the Linehaul row opens its loads.
        assertNull(shadowOf(detail).getNextStartedActivity());
        items.getChildAt(0).performClick();
        Activity nested = TestSupport.start(shadowOf(detail).getNextStartedActivity());
        assertEquals(List.of("Load 100", "$700.00", "Load 101", "$500.00"),
            TestSupport.texts(rows(nested, R.id.line_item_list, 2)));
    }
}
