/*
 * View binding for the HOS bar that resolves its summary views by id under one root. Unlike the
 * other fields, workHosContainer is not looked up but is the root itself, so it and getRoot return
 * the same view.
 */
package com.tordevio.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.tordevio.app.R;

/**
 * The binding of view_work_hos_bar, the trip planner's HOS bar.
 */
public class ViewWorkHosBarBinding implements ViewBinding {
    private final View mRoot;
    public final View showHosButton;
    public final View workHosContainer;
    public final View hosSummary;
    public final View containerStartTime;
    public final TextView summaryHos;
    public final TextView summaryStartTime;
    public final TextView summaryStartFrom;

    public ViewWorkHosBarBinding(View root) {
        mRoot = root;
        showHosButton = root.findViewById(R.id.show_hos_button);
        // Same view as mRoot, so hiding this container hides the whole bar.
        workHosContainer = root;
        hosSummary = root.findViewById(R.id.hos_summary);
        containerStartTime = root.findViewById(R.id.container_start_time);
        summaryHos = root.findViewById(R.id.summary_hos);
        summaryStartTime = root.findViewById(R.id.summary_start_time);
        summaryStartFrom = root.findViewById(R.id.summary_start_from);
    }

    @Override
    public View getRoot() {
        return mRoot;
    }
}
