/*
 * Robolectric tests for the conversation form that the driver-tools screen opens as its second
 * card, here titled Report breakdown. Each test opens the form, fills fields by row index, and
 * sends through the options menu. It then checks the field errors, the row shown only after a yes
 * answer, and either the body posted to /conversations or the result handed back. Extra names
 * given to openFromScreen are set to true on the form's intent, and the workflow-action and
 * auto-submit paths are reached that way.
 */
package com.tordevio.app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordevio.app.R;
import com.tordevio.app.TestSupport;
import com.tordevio.app.screens.ScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NewConversationFormTest extends TestSupport {
    /**
     * A fresh backend from setUp, whose recorded POSTs show what the form sent.
     */
    private BackendServer mBackend;

    @Before
    public void setUp() {
        mBackend = TestSupport.backend();
        TestSupport.storeIdentity("driver");
    }

    /**
     * Opens the breakdown form the way the driver tools screen does.
     */
    private NewConversationFormActivity openFromScreen(String... extras) {
        Intent screen = new Intent(TestSupport.app(), ScreenActivity.class).putExtra(ScreenActivity.ARG_SCREEN_CODE, "driver-tools");
        ScreenActivity activity = TestSupport.start(screen);
        ListView list = activity.findViewById(R.id.screen_cards);
        // All 5 cards must be shown before the click so the child at index 1 exists.
        TestSupport.waitFor(() -> list.getChildCount() == 5);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent form = shadowOf(activity).getNextStartedActivity();
        // Every extra name passed in is added as a true boolean to the intent the screen started.
        for (String extra : extras) {
            form.putExtra(extra, true);
        }
        return TestSupport.start(form);
    }


    private static ViewGroup row(NewConversationFormActivity activity, int row) {
        // The container's first child scrolls, and its first child holds one row per form field,
        // in field order.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        return (ViewGroup) ((ViewGroup) scroll.getChildAt(0)).getChildAt(row);
    }

    private static EditText field(NewConversationFormActivity activity, int row) {
        // Each row keeps the editable field as its second child.
        return (EditText) row(activity, row).getChildAt(1);
    }

    private static void send(NewConversationFormActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The send item must be enabled on a freshly built menu before it is selected, so a
        // disabled send fails the test here.
        assertTrue(menu.findItem(R.id.action_send).isEnabled());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_send));
        TestSupport.idle();
    }

    @Test
    public void sendSavesTheConversationOnceTheFormIsValid() {
        NewConversationFormActivity activity = openFromScreen();
        assertEquals("Report breakdown", activity.getTitle().toString());
        // Row 0 comes filled in with T-100, and row 3 stays hidden until row 2 is answered.
        assertEquals("T-100", field(activity, 0).getText().toString());
        assertEquals(View.GONE, row(activity, 3).getVisibility());

        send(activity);
        // An empty problem field blocks the send with a toast and an error on that field.
        assertEquals(activity.getString(R.string.message_fix_invalid_items), ShadowToast.getTextOfLatestToast());
        assertNotNull(field(activity, 1).getError());

        field(activity, 1).setText("Flat tire");
        field(activity, 2).setText("yes");
        // Answering yes in row 2 shows row 3, which then has to be filled before the form can be
        // sent.
        assertEquals(View.VISIBLE, row(activity, 3).getVisibility());
        send(activity);
        assertNotNull(field(activity, 3).getError());

        field(activity, 3).setText("Exit 12");
        send(activity);
        TestSupport.waitFor(activity::isFinishing);
        // The form finishes with result code 1 and transaction id 1 in its result intent once the
        // POST succeeds.
        assertEquals(1, shadowOf(activity).getResultCode());
        JsonObject sent = mBackend.received("POST /conversations").get(0).getAsJsonObject();
        assertEquals("fv-breakdown-1", sent.get("formVersionUuid").getAsString());
        assertEquals("Exit 12", sent.getAsJsonObject("values").get("towLocation").getAsString());
        assertEquals(1L, shadowOf(activity).getResultIntent().getLongExtra(NewConversationFormActivity.RESULT_TRANSACTION_ID, 0));
    }

    @Test
    public void theLoadIsKeptWhenTheFormIsRecreated() {
        // The load order number is added to a copy of the form's intent, and a new form is built
        // from that copy.
        Intent form = new Intent(openFromScreen().getIntent()).putExtra(NewConversationFormActivity.ARG_LOAD_ORDER_NUMBER, "ORD-101");
        ActivityController<NewConversationFormActivity> controller = Robolectric.buildActivity(NewConversationFormActivity.class, form).setup();
        // After recreate, the load number is still sent with the conversation.
        NewConversationFormActivity activity = controller.recreate().get();
        TestSupport.idle();
        field(activity, 1).setText("Brakes");
        send(activity);
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("ORD-101", mBackend.received("POST /conversations").get(0).getAsJsonObject().get("loadOrderNumber").getAsString());
    }

    @Test
    public void workflowActionReturnsTheFormVersionAndValues() {
        NewConversationFormActivity activity = openFromScreen(NewConversationFormActivity.ARG_WORKFLOW_ACTION);
        field(activity, 1).setText("Brakes");
        send(activity);

        assertTrue(activity.isFinishing());
        // As a workflow action, the form finishes at once with result code 5523. It returns the
        // form version and values as JSON instead of posting.
        assertEquals(5523, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("fv-breakdown-1", result.getStringExtra(NewConversationFormActivity.RESULT_WORKFLOW_ACTION_UUID));
        JsonObject values = JsonParser.parseString(result.getStringExtra(NewConversationFormActivity.RESULT_WORKFLOW_ACTION_DATA)).getAsJsonObject();
        assertEquals("Brakes", values.get("problem").getAsString());
        assertTrue(mBackend.received("POST /conversations").isEmpty());
    }

    @Test
    public void autoSubmitSendsAtOnceWithTheOverlayUp() {
        NewConversationFormActivity activity = openFromScreen(NewConversationFormActivity.ARG_AUTO_SUBMIT);
        // The problem field is empty, so the overlay comes down for the driver to fix it.
        assertEquals(View.GONE, activity.findViewById(R.id.frame_overlay).getVisibility());

        // The field JSON fills unit and problem, so the form is valid at once and auto-submit
        // keeps the overlay up while it sends.
        Intent intent = new Intent(activity.getIntent())
            .putExtra(NewConversationFormActivity.ARG_FIELD_JSON, "{\"unit\":\"T-100\",\"problem\":\"Engine\"}");
        NewConversationFormActivity auto = TestSupport.start(intent);
        assertEquals(View.VISIBLE, auto.findViewById(R.id.frame_overlay).getVisibility());
        TestSupport.waitFor(auto::isFinishing);
        assertEquals(1, shadowOf(auto).getResultCode());
    }
}
