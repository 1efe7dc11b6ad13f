/*
 * Shows the line items of one LineItem as a vertical list. newInstance stores the item in the
 * fragment arguments, and onCreate injects dependencies and reads it back. onCreateView builds the
 * RecyclerView and calls refresh to attach a PaycheckDetailAdapter. Tapping a row opens
 * PaycheckDetailActivity for the tapped item with a slide animation, so detail screens can open
 * from one another.
 */
package com.tordevio.app.payroll;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.news.DividerItemDecoration;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class PaycheckDetailFragment extends InjectingFragment {
    private static final String LOG_TAG = PaycheckDetailFragment.class.getCanonicalName();

    /**
     * Key for the LineItem in both the fragment arguments and the launch intent extra;
     * PaycheckListFragment writes the same literal.
     */
    private static final String ARG_DETAIL = "ARG_DETAIL";

    @Inject
    protected IConfig mConfig;
    @Inject
    protected PayrollManager mPayrollManager;
    @Inject
    protected EventBus mEventBus;

    protected View mRootView;
    protected LineItem mDetail;
    protected RecyclerView mRecyclerView;

    public static PaycheckDetailFragment newInstance(LineItem detail) {
        PaycheckDetailFragment f = new PaycheckDetailFragment();

        Bundle args = new Bundle();
        // A null detail is left out of the bundle, so onCreate reads back null and refresh shows
        // nothing.
        if (detail != null) {
            args.putParcelable(ARG_DETAIL, detail);
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection goes through the activity's application context, so it must run once the
        // fragment is attached, which holds in onCreate.
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getActivity().getApplicationContext()).getAppComponent().inject(this);

        if (getArguments() != null) {
            mDetail = getArguments().getParcelable(ARG_DETAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_paycheck_detail, container, false);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.line_item_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        refresh();

        return mRootView;
    }

    /**
     * Uses mRecyclerView, so it needs onCreateView to have run first; with no detail or null line
     * items it only logs and leaves the list without an adapter, and each later call replaces the
     * adapter.
     */
    public void refresh() {
        if (mDetail != null) {
            if (mDetail.getLineItems() != null) {
                Log.d(LOG_TAG, "LineItems: " + mDetail.getLineItems().size());
                // this::launchDetails routes each row tap back to this fragment, which opens a new
                // detail screen for that row.
                mRecyclerView.setAdapter(new PaycheckDetailAdapter(mDetail.getLineItems(), this::launchDetails));
            } else {
                Log.d(LOG_TAG, "No line items found for paycheck");
            }
        }
    }

    private void launchDetails(LineItem paycheck) {
        Intent intent = new Intent(getActivity(), PaycheckDetailActivity.class);
        intent.putExtra(ARG_DETAIL, paycheck);
        Analytics.logEvent(Analytics.PayrollEvent.PAYROLL_DETAIL_DETAIL);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public interface LineItemSelectionListener {
        void onItemSelected(LineItem item);
    }
}
