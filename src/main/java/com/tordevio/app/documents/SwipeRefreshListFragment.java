/*
 * Wraps the ListFragment's default content in a SwipeRefreshLayout, so subclasses get
 * pull-to-refresh without a layout of their own. The refresh listener and the spinner both go
 * through the layout created in onCreateView, so both setters need the view to exist first.
 */
package com.tordevio.app.documents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A ListFragment whose list can be pulled down to refresh.
 */
public class SwipeRefreshListFragment extends ListFragment {
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is the fragment's whole default content, the list together with its progress and
        // empty containers, not the bare ListView.
        View listView = super.onCreateView(inflater, container, savedInstanceState);
        mSwipeRefreshLayout = new SwipeRefreshLayout(inflater.getContext()) {
            @Override
            public boolean canChildScrollUp() {
                // The list sits inside the ListFragment's own container, so ask the list itself.
                return getListView().canScrollVertically(-1);
            }
        };
        // Sized to match the parent so the wrapped content keeps its full area.
        mSwipeRefreshLayout.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return mSwipeRefreshLayout;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // Throws if called before onCreateView, while mSwipeRefreshLayout is still null.
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }
}
