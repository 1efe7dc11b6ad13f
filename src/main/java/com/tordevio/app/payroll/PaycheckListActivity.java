/*
 * Hosts PaycheckListFragment and feeds it paychecks read through a loader from PayrollManager,
 * asking PayrollManager to synchronize when needed. onResume restarts the loader and requests a
 * sync until one has succeeded. The onEvent handlers record sync success or failure, and success
 * restarts the loader. onLoadFinished stores the result in mPaychecks and onLoadComplete decides
 * what the fragment shows. mSynced is the state shared by all these paths and is kept across
 * recreation in the saved instance state.
 */
package com.tordevio.app.payroll;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.loads.event.PayrollChangedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PaycheckListActivity extends InjectingActionBarDrawerActivity implements LoaderManager.LoaderCallbacks {
    private static final String LOG_TAG = PaycheckListActivity.class.getCanonicalName();
    public static final String ARG_PAYROLL_TITLE = "ARG_PAYROLL_TITLE";

    private static final String SYNC_STATE = "syncState";
    protected static final String TAG_PAYCHECK_LIST_FRAGMENT = "TAG_PAYCHECK_LIST_FRAGMENT";

    /**
     * Loader id; onCreateLoader and onLoadFinished act only on this id.
     */
    private static final int LOADER_PAYROLL_LIST_ACTIVITY = 16;

    @Inject
    protected PayrollManager mPayrollManager;
    @Inject
    protected EventBus mEventBus;
    @Inject
    protected IConfig mConfig;

    /**
     * Becomes true on PayrollChangedEvent and false on SynchronizeFailedEvent; it decides whether
     * a missing list triggers another synchronize and whether refresh hides the spinner.
     */
    protected boolean mSynced = false;
    protected List<LineItem> mPaychecks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "PaycheckListActivity.onCreate(): " + (null == savedInstanceState));

        super.onCreate(savedInstanceState);
        ((InjectingApplication) getApplicationContext()).getAppComponent().inject(this);

        // Window features must be requested before setContentView, so this order is required.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_paycheck_list);

        // set the title
        String title = getIntent().getStringExtra(ARG_PAYROLL_TITLE);
        getSupportActionBar().setTitle(title);

        // Only on first creation; after recreation the fragment manager restores the fragment
        // under the same tag, which getListFragment relies on.
        if (savedInstanceState == null) {
            setupNavigationDrawer();
            PaycheckListFragment fragment = new PaycheckListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.paycheck_container, fragment, TAG_PAYCHECK_LIST_FRAGMENT).commit();
        }
    }

    protected void refresh() {
        Log.d(LOG_TAG, "Starting payroll database loader " + LOADER_PAYROLL_LIST_ACTIVITY);
        // restartLoader drops any earlier load with this id and starts a new one, so each refresh
        // rereads the data.
        getSupportLoaderManager().restartLoader(LOADER_PAYROLL_LIST_ACTIVITY, null, this);
        // The spinner is hidden here only after a successful sync; before that it is left as it
        // is.
        if (mSynced) {
            setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // populate the list view
        refresh();

        // Runs on every resume until a sync succeeds, so leaving the screen and coming back
        // retries after a failure.
        if (!mSynced) {
            mPayrollManager.synchronize();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // getBoolean yields false when the key is absent.
        mSynced = savedInstanceState.getBoolean(SYNC_STATE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SYNC_STATE, mSynced);
    }

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    public void onEvent(PayrollChangedEvent event) {
        Log.d(LOG_TAG, "PaycheckListChangedEvent!");
        // Set before refresh so that onLoadComplete treats a null list as final instead of syncing
        // again.
        mSynced = true;
        refresh();
    }

    public void onEvent(SynchronizeFailedEvent event) {
        Log.d(LOG_TAG, "SynchronizeFailedEvent!");
        mSynced = false;

        // Needs the list fragment to be attached under TAG_PAYCHECK_LIST_FRAGMENT, because
        // getListFragment returns null otherwise.
        getListFragment().setFailed(true);
        setSupportProgressBarIndeterminateVisibility(false);
    }

    protected PaycheckListFragment getListFragment() {
        return (PaycheckListFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_PAYCHECK_LIST_FRAGMENT);
    }

    /**
     * Four outcomes: a null list before a sync starts synchronize and clears the adapter; a null
     * list after a sync shows an empty list; an empty list is shown with the empty label reset
     * from the error text; otherwise the list is shown as is.
     */
    private void onLoadComplete() {
        Log.d(LOG_TAG, "onLoadComplete(): " + mSynced);
        if (mPaychecks == null) {
            if (!mSynced) {
                mPayrollManager.synchronize();
                getListFragment().setPaychecks(null, mSynced);
                return;
            }
            getListFragment().setPaychecks(new ArrayList<LineItem>(), mSynced);
        } else {
            // check if we have any LineItems to display the UI properly
            if (mPaychecks.isEmpty()) {
                getListFragment().setPaychecks(mPaychecks, mSynced);

                // show the regular empty message instead of the sync error
                getListFragment().setFailed(false);
            } else {
                getListFragment().setPaychecks(mPaychecks, mSynced);
            }
        }
    }

    @Override
    public AsyncTaskLoader<List<LineItem>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_PAYROLL_LIST_ACTIVITY:
                Log.d(mConfig.getTag(), "Initialized PaycheckListActivity loader");
                // The 0L argument is passed unchanged to PayrollManager.createLoader, which
                // decides its meaning.
                return mPayrollManager.createLoader(this, 0L);
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_PAYROLL_LIST_ACTIVITY:
                Log.d(mConfig.getTag(), "PaycheckListActivity loader finished; data=" + data);

                // Unchecked cast, relying on the loader created in onCreateLoader to deliver a
                // List<LineItem>.
                mPaychecks = (List<LineItem>) data;
                onLoadComplete();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
