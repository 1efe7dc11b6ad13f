package com.tordevio.app.news;

import android.content.Context;

/**
 * A line between the rows of a list.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
