/*
 * Shows either the active or the past loads, chosen by an intent extra that defaults to active. A
 * task fragment fetches loads and rescan requests and reports them through onLoadComplete to the
 * list fragment. The list's callbacks open a load, open the past loads screen or ask the task
 * fragment to fetch again. Sync events on the main thread mark the list as failed or not.
 */
package com.tordevio.app.loads;

import android.content.Intent;
import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.util.List;

/**
 * The driver's loads and rescan requests; with "active-loads" false, the past loads.
 */
public class LoadListActivity extends InjectingActionBarDrawerActivity
    implements LoadTaskFragment.Callbacks, LoadListFragment.Callbacks {
    /**
     * Missing extra means active loads, here and when passed on to a load.
     */
    public static final String ARG_ACTIVE_LOADS = "active-loads";

    protected LoadTaskFragment mTaskFragment;
    protected LoadListFragment mListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getApplicationContext()).getAppComponent().inject(this);
        setContentView(R.layout.activity_load_list);
        boolean active = getIntent().getBooleanExtra(ARG_ACTIVE_LOADS, true);
        setTitle(active ? R.string.title_loads : R.string.title_past_loads);

        // After recreation both fragments are found again instead of being added twice.
        mTaskFragment = (LoadTaskFragment) getSupportFragmentManager().findFragmentByTag("task");
        mListFragment = (LoadListFragment) getSupportFragmentManager().findFragmentById(R.id.load_list_container);
        if (mTaskFragment == null) {
            mTaskFragment = LoadTaskFragment.newInstance(active);
            mListFragment = new LoadListFragment();
            // commitNow attaches both fragments synchronously, so the later callbacks can use
            // mListFragment at once.
            getSupportFragmentManager().beginTransaction()
                .add(mTaskFragment, "task")
                .add(R.id.load_list_container, mListFragment)
                .commitNow();
        }
        setupNavigationDrawer();
    }

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return findViewById(R.id.drawer_layout);
    }

    @Override
    public void onLoadComplete(List<Load> result, List<RescanRequest> requests, boolean isHidingNonActiveLoads) {
        mListFragment.setLoads(result, requests, isHidingNonActiveLoads);
    }

    @Override
    public void onItemSelected(String loadId) {
        startActivity(new Intent(this, LoadWorkActivity.class)
            .putExtra(LoadWorkActivity.ARG_LOAD_ID, loadId)
            .putExtra(ARG_ACTIVE_LOADS, getIntent().getBooleanExtra(ARG_ACTIVE_LOADS, true)));
    }

    @Override
    public void onHistorySelected() {
        // A new screen of this activity with the flag false lists the past loads.
        startActivity(new Intent(this, LoadListActivity.class).putExtra(ARG_ACTIVE_LOADS, false));
    }

    @Override
    public void refetch() {
        mTaskFragment.refetch();
    }

    public void onEventMainThread(SynchronizeFailedEvent event) {
        // The failure state carries the time of the last successful sync.
        mListFragment.setFailed(true, mListFragment.mLoadManager.getLastSynced());
    }

    public void onEventMainThread(SynchronizeEndedEvent event) {
        mListFragment.setFailed(false);
    }
}
