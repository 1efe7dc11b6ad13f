/*
 * Starts WebDetailActivity with a URL, the title "Fuel card" and optionally a media type. It then
 * checks the URL its WebView loaded, whether the print action shows, and which links its
 * WebViewClient takes over. Robolectric's shadows supply the last loaded URL, the started intents
 * and the log lines.
 */
package com.tordevio.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.tordevio.app.R;
import com.tordevio.app.TestSupport;
import com.tordevio.app.analytics.Analytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebDetailActivityTest extends TestSupport {
    @Before
    public void setUp() {
        // Called only for its effect. The returned server isn't kept because no test here changes
        // its data or failing paths.
        TestSupport.backend();
    }

    private WebDetailActivity open(String url, String mediaType) {
        Intent intent = new Intent(TestSupport.app(), WebDetailActivity.class)
            .putExtra(WebDetailActivity.URL_EXTRA, url)
            .putExtra(WebDetailActivity.PAGE_TITLE_EXTRA, "Fuel card");
        if (mediaType != null) {
            intent.putExtra(WebDetailActivity.MEDIA_TYPE, mediaType);
        }
        return TestSupport.start(intent);
    }

    @Test
    public void opensPageUnderItsTitleAndPrints() {
        WebDetailActivity activity = open("http://127.0.0.1:8765/page.html", null);

        assertEquals("http://127.0.0.1:8765/page.html", shadowOf(activity.getView()).getLastLoadedUrl());
        assertEquals("Fuel card", activity.getTitle().toString());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_print).isVisible());

        // Printing is detected by its analytics event in the log, whose tag is the Analytics
        // class's canonical name.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_print));
        assertTrue(ShadowLog.getLogsForTag(Analytics.class.getCanonicalName()).stream()
            .anyMatch(log -> log.msg.contains("WEB_PRINT")));
    }

    @Test
    public void pdfLoadsThroughViewerAndHidesPrint() {
        WebDetailActivity activity = open("http://127.0.0.1:8765/doc.pdf", "PDF");

        // A PDF isn't loaded directly: its URL is passed to a viewer page with embedded=true, and
        // the print action is hidden for it.
        assertTrue(shadowOf(activity.getView()).getLastLoadedUrl().endsWith("viewer?embedded=true&url=http://127.0.0.1:8765/doc.pdf"));
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_print).isVisible());
    }

    @Test
    public void linksOffHttpOrToTheLoginGoToAnOutsideActivity() {
        WebDetailActivity activity = open("http://127.0.0.1:8765/page.html", null);
        Intent dial = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:5551234"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.dialer";
        info.activityInfo.name = "Dialer";
        // Registering an activity for the tel: intent lets the package manager resolve it, so the
        // dial link has somewhere to go.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(dial, info);

        // false means the WebView loads an https link itself, so no activity is started.
        assertFalse(activity.getWebViewClient().shouldOverrideUrlLoading(activity.getView(), "https://example.com/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(activity.getWebViewClient().shouldOverrideUrlLoading(activity.getView(), "tel:5551234"));
        assertEquals(Uri.parse("tel:5551234"), shadowOf(activity).getNextStartedActivity().getData());

        String login = "http://127.0.0.1:8765/driveaxle/login";
        // A login link is taken over as well, even though it is http on the same host as the page.
        assertTrue(activity.getWebViewClient().shouldOverrideUrlLoading(activity.getView(), login));
    }
}
