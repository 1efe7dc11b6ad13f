/*
 * Checks the start with a stored identity: the launcher opens DashboardActivity, whose list shows
 * the header and text of an alert card stored beforehand, whose drawer lists Dashboard and whose
 * empty view is gone.
 */
package com.tordevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonObject;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.sdk.util.DashboardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {
    @Test
    public void launcherOpensDashboardWithDrawerAndAlertCard() {
        TestSupport.backend();
        TestSupport.storeIdentity("driver");
        DashboardItem card = new DashboardItem();
        card.setHeader("Alert");
        JsonObject props = new JsonObject();
        props.addProperty("text", "Bypass is not running");
        card.setProperties(props);
        // Stored before the launch so the dashboard finds the card when it is created.
        Prefs.setDashboardAlerts(TestSupport.app(), Collections.singletonList(card));

        Activity activity = TestSupport.launch();

        assertTrue(activity instanceof DashboardActivity);
        View content = activity.findViewById(R.id.dashboard_list);
        assertTrue(TestSupport.texts(content).containsAll(java.util.Arrays.asList("Alert", "Bypass is not running")));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation so one idle settles it; child 1 is then read as the drawer's
        // panel.
        drawer.openDrawer(android.view.Gravity.START, false);
        TestSupport.idle();
        assertTrue(TestSupport.texts(drawer.getChildAt(1)).contains("Dashboard"));
        assertEquals(View.GONE, activity.findViewById(R.id.dashboard_empty).getVisibility());
    }
}
