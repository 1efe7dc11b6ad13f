/*
 * Shows the paycheck list in an EnhancedRecyclerView that has an empty view and a progress view,
 * with the owning activity pushing data in. setPaychecks creates or updates a PaycheckAdapter, or
 * removes the adapter when given null. setFailed reports a sync failure either as a header above
 * existing paychecks or as the empty-view text. Tapping a paycheck opens PaycheckDetailActivity
 * for that item. Both setters use mRecyclerView, so they may only be called after onCreateView.
 */
package com.tordevio.app.payroll;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.tordevio.app.EnhancedRecyclerView;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.news.DividerItemDecoration;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.inject.InjectingFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PaycheckListFragment extends InjectingFragment {

    private static final String LOG_TAG = PaycheckListFragment.class.getCanonicalName();

    @Inject
    protected IConfig mConfig;
    @Inject
    protected PayrollManager mPayrollManager;

    protected EnhancedRecyclerView mRecyclerView;
    /**
     * Last list passed to setPaychecks, possibly null; setFailed checks it to choose between a
     * header message and the empty-view text.
     */
    protected List<LineItem> mPaychecks;

    public interface PaycheckSelectionListener {
        void onPaycheckSelected(LineItem paycheck);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getActivity().getApplicationContext()).getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_paycheck_list, container, false);

        mRecyclerView = (EnhancedRecyclerView) v.findViewById(R.id.paycheck_list);
        Context context = v.getContext();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        // The recycler view is given the views it uses for the empty and loading states.
        mRecyclerView.setEmptyView(v.findViewById(R.id.layout_empty_paychecks));
        mRecyclerView.setProgressView(v.findViewById(R.id.layout_progress));

        return v;
    }

    public void setPaychecks(List<LineItem> items, boolean synced) {
        mPaychecks = items;
        if (items != null) {
            // The adapter is created once and afterwards updated in place, so later loads reuse
            // it.
            if (mRecyclerView.getAdapter() == null) {
                mRecyclerView.setAdapter(new PaycheckAdapter(items, this::launchDetails));
            } else {
                ((PaycheckAdapter) mRecyclerView.getAdapter()).setPaychecks(items);
            }
            // clear out the header message
            if (synced) {
                ((PaycheckAdapter) mRecyclerView.getAdapter()).setHeaderMessage(null);
            }
        } else {
            // On null the adapter is removed; the activity passes null while a first sync is still
            // pending.
            mRecyclerView.setAdapter(null);
        }
    }

    private void launchDetails(LineItem paycheck) {
        Intent intent = new Intent(getActivity(), PaycheckDetailActivity.class);
        // Literal copy of PaycheckDetailFragment's private ARG_DETAIL key, so the two strings must
        // stay equal.
        intent.putExtra("ARG_DETAIL", paycheck);
        Analytics.logEvent(Analytics.PayrollEvent.PAYROLL_LIST_DETAIL);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public void setFailed(boolean failed) {
        TextView errorText = (TextView) mRecyclerView.getEmptyView().findViewById(R.id.label_empty_paychecks);

        if (failed) {
            // The last sync time from PayrollManager fills the format argument of the error
            // string.
            String errorMessage = getResources().getString(R.string.message_payroll_sync_error,
                    mPayrollManager.getLastSynced());

            // set a warning at the top of the list if we have paychecks and the recycler view exists
            if (mPaychecks != null && !mPaychecks.isEmpty() && mRecyclerView.getAdapter() != null) {
                Log.d(LOG_TAG, "setHeaderMessage: " + errorMessage);
                ((PaycheckAdapter) mRecyclerView.getAdapter()).setHeaderMessage(errorMessage);
            } else {
                // With no paychecks to keep, the error becomes the empty-view text, and an empty
                // list is set with synced true, which also clears any header message.
                errorText.setText(errorMessage);
                setPaychecks(new ArrayList<LineItem>(), true);
            }
        } else {
            // Restores the normal empty text, as after a load that finds zero paychecks.
            errorText.setText(getResources().getString(R.string.message_empty_paychecks));
        }
    }
}
