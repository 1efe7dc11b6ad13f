/*
 * Launcher activity that sends a user with no stored identity to login and otherwise lists the
 * dashboard alert cards held in Prefs. The cards are rebuilt from Prefs on each resume and
 * whenever a RefreshDashboardEvent arrives on the main thread. The options menu posts
 * bypass-service events on the shared event bus. Injection must run before mEventBus is first used
 * in onCreate.
 */
package com.tordevio.app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonElement;
import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.drivewyze.event.DrivewyzeDashboardEvent;
import com.tordevio.app.drivewyze.event.RecallDrivewyzeEvent;
import com.tordevio.app.drivewyze.event.RefreshDashboardEvent;
import com.tordevio.sdk.auth.event.RequestVerifyEvent;
import com.tordevio.sdk.util.DashboardItem;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the dashboard's cards, which are the alert cards kept in Prefs.
 */
public class DashboardActivity extends InjectingActionBarDrawerActivity {
    /**
     * Stays null when onCreate ends early for login, which is why onResume checks it.
     */
    private ListView mCardList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getApplicationContext()).getAppComponent().inject(this);
        // With no identity it starts login and finishes before the layout is set, so no cards or
        // drawer are built.
        if (Prefs.getIdentity(this) == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // Session verification is requested only once an identity is known to exist.
        mEventBus.post(new RequestVerifyEvent());
        setContentView(R.layout.activity_dashboard);
        mCardList = findViewById(R.id.dashboard_list);
        // The empty view takes the list's place whenever the adapter holds no cards.
        mCardList.setEmptyView(findViewById(R.id.dashboard_empty));
        setupNavigationDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCardList != null) {
            showCards();
        }
    }

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return findViewById(R.id.drawer_layout);
    }

    /**
     * While the bypass service runs, the menu offers its dashboard and its recall screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard, menu);
        // Visibility is decided when the menu is built, so a service that starts or stops later
        // shows only once the menu is created again.
        boolean bypass = ((Application) getApplication()).isDriveServiceRunning();
        menu.findItem(R.id.action_bypass_dashboard).setVisible(bypass);
        menu.findItem(R.id.action_bypass_recall).setVisible(bypass);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bypass_dashboard) {
            mEventBus.post(new DrivewyzeDashboardEvent());
            return true;
        } else if (item.getItemId() == R.id.action_bypass_recall) {
            mEventBus.post(new RecallDrivewyzeEvent());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the adapter from Prefs, so the list shows whatever alerts are stored at that
     * moment.
     */
    public void onEventMainThread(RefreshDashboardEvent event) {
        showCards();
    }

    /**
     * A new adapter is built on each call; a null alert list becomes an empty one so the empty
     * view appears.
     */
    private void showCards() {
        List<DashboardItem> alerts = Prefs.getDashboardAlerts(this);
        mCardList.setAdapter(new ArrayAdapter<DashboardItem>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, alerts == null ? new ArrayList<>() : alerts) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The base adapter inflates simple_list_item_2 and fills text1 with the item's
                // toString, and both lines are overwritten below.
                View view = super.getView(position, convertView, parent);
                DashboardItem item = getItem(position);
                // The second line is the card's "text" property, and a missing properties map or
                // key leaves that line blank.
                JsonElement text = item.getProperties() == null ? null : item.getProperties().get("text");
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.getHeader());
                ((TextView) view.findViewById(android.R.id.text2)).setText(text == null ? null : text.getAsString());
                return view;
            }
        });
    }
}
