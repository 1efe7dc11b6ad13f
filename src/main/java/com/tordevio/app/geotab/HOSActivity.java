/*
 * Screen that shows the driver's HOS status, as a web page when the status carries a url and
 * otherwise as a list of clock lines. It is a DriverStatusManager callback only between onResume
 * and onPause. On resume it shows the status InMotionDetector has cached, then begins fetching or,
 * if the manager is already active, refreshes. onCreate also starts the HOS service through the
 * Application.
 */
package com.tordevio.app.geotab;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.app.inmotion.DriverStatusManager;
import com.tordevio.app.inmotion.HOSInfo;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.payroll.PaycheckHelper;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The driver's hours of service: the HOS status's page, or its clocks when it has no page. It
 * starts the HOS clock.
 */
public class HOSActivity extends InjectingActionBarDrawerActivity implements DriverStatusManager.Callback {
    @Inject
    protected InMotionDetector mInMotionDetector;

    protected WebView mWebView;
    protected ListView mClocks;
    /**
     * The url last loaded, kept so that repeated statuses with the same url don't reload the page.
     */
    protected String mShownUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getApplicationContext()).getAppComponent().inject(this);
        setContentView(R.layout.activity_hos);
        mWebView = findViewById(R.id.hos_web);
        mClocks = findViewById(R.id.hos_clocks);
        setTitle(R.string.title_hos);
        setupNavigationDrawer();
        ((Application) getApplication()).startHOSService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DriverStatusManager status = mInMotionDetector.getDriverStatusManager();
        // Registered before any fetch starts so that this screen receives the result.
        status.addCallback(this, "HOSActivity");
        // Shows the last kept status at once instead of waiting for the fetch.
        if (mInMotionDetector.getHOS() != null) {
            updateStatus(status.isActive(), mInMotionDetector.getHOS());
        }
        // refresh fetches once more while the manager is active; begin marks it active first, so
        // its result schedules the next fetch a minute later.
        if (status.isActive()) {
            status.refresh();
        } else {
            status.begin();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered on pause so that status updates no longer reach the hidden screen.
        mInMotionDetector.getDriverStatusManager().removeCallback(this);
    }

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return findViewById(R.id.drawer_layout);
    }

    @Override
    public void updateStatus(Boolean active, HOSInfo info) {
        // A null or FAILED status is ignored, which leaves whatever was shown before on screen.
        if (info == null || info.getState() == HOSInfo.State.FAILED) {
            return;
        }
        boolean page = info.url != null;
        mWebView.setVisibility(page ? View.VISIBLE : View.GONE);
        mClocks.setVisibility(page ? View.GONE : View.VISIBLE);
        // For example, two statuses with the same url load the page once, and a different url
        // replaces it.
        if (page && !info.url.equals(mShownUrl)) {
            mShownUrl = info.url;
            mWebView.loadUrl(info.url);
        }
        // The clock list is rebuilt even when the page is shown, though it stays hidden then; each
        // line reads "label: formatted value".
        List<String> clocks = new ArrayList<>();
        if (info.hosItems != null) {
            for (LineItem item : info.hosItems) {
                clocks.add(item.getLabel() + ": " + PaycheckHelper.formatValue(item));
            }
        }
        mClocks.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, clocks));
    }
}
