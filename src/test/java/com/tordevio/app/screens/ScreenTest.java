/*
 * Opens screen activities by code, optionally with JSON data, and checks what they show and start.
 * A screen shows either a list of cards, read once the expected number of card views exist, or a
 * single message view when it can't show cards. The drawer test reaches a screen through the
 * dashboard, whose entries arrive with the conversation sync. The other tests start ScreenActivity
 * directly through open, and failures come from adding a path to the backend's failing set.
 */
package com.tordevio.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.tordevio.app.R;
import com.tordevio.app.TestSupport;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.app.web.WebDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest extends TestSupport {
    private BackendServer mBackend;

    @Before
    public void setUp() {
        mBackend = TestSupport.backend();
        TestSupport.storeIdentity("driver");
    }

    /**
     * The JSON extra is added only when given, so a null json opens a screen by its code alone.
     */
    static ScreenActivity open(String code, String json) {
        Intent intent = new Intent(TestSupport.app(), ScreenActivity.class).putExtra(ScreenActivity.ARG_SCREEN_CODE, code);
        if (json != null) {
            intent.putExtra(ScreenActivity.ARG_SCREEN_JSON, json);
        }
        return TestSupport.start(intent);
    }

    static ListView cards(ScreenActivity activity, int count) {
        ListView list = activity.findViewById(R.id.screen_cards);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == count);
        return list;
    }

    private static String message(ScreenActivity activity) {
        TextView message = activity.findViewById(R.id.screen_message);
        TestSupport.waitFor(() -> message.getVisibility() == View.VISIBLE);
        return message.getText().toString();
    }

    @Test
    public void screenFromTheDrawerShowsItsCards() {
        // The first dashboard lists the screens once the conversation sync brings them.
        Activity dashboard = TestSupport.launch();
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        // The drawer's entry list is taken as its last child view, and position 4 is where "Driver
        // tools" is expected once the sync has added it.
        ListView entries = (ListView) drawer.getChildAt(drawer.getChildCount() - 1);
        TestSupport.waitFor(() -> "Driver tools".equals(entries.getItemAtPosition(4)));
        ScreenActivity activity = TestSupport.openFromDrawer(dashboard, "Driver tools");
        ListView list = cards(activity, 5);

        assertEquals("Driver tools", activity.getSupportActionBar().getTitle().toString());
        List<String> texts = TestSupport.texts(list);
        assertEquals(List.of("Fuel stops", "Stations along your route", "Report breakdown",
            "Tell dispatch about a breakdown", "Safety handbook",
            "Call dispatch at 555-0100 or visit https://example.com/help"), texts);
        // The fifth card's text holds a phone number and a web address, and exactly two URLSpans
        // are expected over that text.
        TextView staticText = list.getChildAt(4).findViewById(R.id.label_static_text_label);
        URLSpan[] links = ((Spanned) staticText.getText()).getSpans(0, staticText.length(), URLSpan.class);
        assertEquals(2, links.length);
    }

    @Test
    public void javascriptScreenRunsWithTheScreenData() {
        // The fuel-stops screen's script gets {"city":"Joliet"} as its data, and its cards show
        // the city it was given.
        ListView list = cards(open("fuel-stops", "{\"city\":\"Joliet\"}"), 2);
        assertEquals(List.of("Fuel in Joliet", "Back to tools", "Stops: 2"), TestSupport.texts(list));
    }

    @Test
    public void screensThatCantShowCardsShowTheirMessage() {
        // Each code fails in its own way: an unknown code, a screen whose function fails and a
        // screen the app doesn't support each show their own string. Failing the conversation sync
        // instead gives the feature error for a screen that otherwise works.
        assertEquals(TestSupport.app().getString(R.string.label_unsupported_screen), message(open("missing", null)));
        assertEquals(TestSupport.app().getString(R.string.error_screen_function), message(open("broken", null)));
        assertEquals(TestSupport.app().getString(R.string.message_unsupported_feature), message(open("legacy", null)));
        mBackend.failing.add("/conversations/sync");
        assertEquals(TestSupport.app().getString(R.string.feature_error), message(open("driver-tools", null)));
    }

    @Test
    public void tappingAnActionCardOpensWhatItsTypeNames() {
        ScreenActivity activity = open("driver-tools", null);
        ListView list = cards(activity, 5);

        // performItemClick takes the view, position and id, and the id equals the position here.
        // Each tap is checked by taking the next started intent, which also consumes it, so every
        // check sees only that tap.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("fuel-stops", screen.getStringExtra(ScreenActivity.ARG_SCREEN_CODE));
        assertEquals("{\"city\":\"Joliet\"}", screen.getStringExtra(ScreenActivity.ARG_SCREEN_JSON));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewConversationFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("breakdown", form.getStringExtra(NewConversationFormActivity.ARG_FORM_CODE));
        assertEquals("{\"unit\":\"T-100\"}", form.getStringExtra(NewConversationFormActivity.ARG_FIELD_JSON));

        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), web.getComponent().getClassName());
        // The handbook URL points at the backend's /files/ path, which serves the stored file as
        // it is.
        assertEquals("http://127.0.0.1:8765/files/handbook.html", web.getStringExtra(WebDetailActivity.URL_EXTRA));

        list.performItemClick(list.getChildAt(3), 3, 3);
        // The fourth card starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
