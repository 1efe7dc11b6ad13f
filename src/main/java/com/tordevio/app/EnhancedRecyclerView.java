/*
 * Switches between the list, an empty view and a progress view from the adapter's state. Setting
 * an adapter moves the data observer from the old adapter to the new one, and each observed
 * change, adapter swap or view setter recomputes the three visibilities.
 */
package com.tordevio.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows its progress view while it has no adapter, and its empty view while
 * its adapter has no rows.
 */
public class EnhancedRecyclerView extends RecyclerView {
    private View mEmptyView;
    private View mProgressView;

    /**
     * Observes change, insert and remove notifications; each one rechecks whether the adapter has
     * rows.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateViews();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateViews();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateViews();
        }
    };

    public EnhancedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateViews();
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public void setProgressView(View progressView) {
        mProgressView = progressView;
        updateViews();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering first keeps the replaced adapter from calling updateViews later.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        updateViews();
    }

    private void updateViews() {
        Adapter adapter = getAdapter();
        // Example: an adapter with zero items shows the empty view and hides the progress view and
        // this list; with three items only the list shows; with no adapter only the progress view
        // shows.
        boolean empty = adapter != null && adapter.getItemCount() == 0;
        if (mProgressView != null) {
            mProgressView.setVisibility(adapter == null ? VISIBLE : GONE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(empty ? VISIBLE : GONE);
        }
        setVisibility(adapter != null && !empty ? VISIBLE : GONE);
    }
}
