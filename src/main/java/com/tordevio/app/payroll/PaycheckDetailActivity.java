/*
 * Shows one LineItem passed in the ARG_DETAIL extra. The activity uses the item's label as its
 * title and, on first creation only, puts a PaycheckDetailFragment for that item into the
 * container. Pressing Up in the action bar closes the activity.
 */
package com.tordevio.app.payroll;

import android.os.Bundle;
import android.view.MenuItem;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.util.inject.InjectingApplication;

/**
 * One paycheck or line item, titled with its label, with its line items below.
 */
public class PaycheckDetailActivity extends InjectingActionBarMotionActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getApplicationContext()).getAppComponent().inject(this);
        setContentView(R.layout.activity_paycheck_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Null when the extra is missing; then the title stays as it was, and the fragment is
        // still created, with null.
        LineItem detail = getIntent().getParcelableExtra("ARG_DETAIL");
        if (detail != null) {
            setTitle(detail.getLabel());
        }
        // Skipped after a recreation, because the fragment manager restores the fragment it
        // already had; replacing it again would make a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.paycheck_detail_container, PaycheckDetailFragment.newInstance(detail))
                .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
