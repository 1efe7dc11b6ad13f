/*
 * Shows a dialog with one checkbox per SearchConfig layer and a number field for the radius. The
 * checkbox states live in a local array that the checkbox listener updates. On OK the checked
 * layers are gathered in list order and the radius is read. Both are written into the same
 * SearchOptions object through set, and then the callback runs if one was set. Build the dialog
 * with newInstance, so that config and options are present when onCreateDialog runs.
 */
package com.tordevio.app.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tordevio.app.R;

import java.util.ArrayList;

/**
 * Picks the POI layers to show along the route and the radius; OK writes them into the options
 * it was given and calls back.
 */
public class SearchDialogFragment extends DialogFragment {
    public interface SearchCallback {
        void onSearchFinished();
    }

    private SearchConfig mConfig;
    private SearchOptions mOptions;
    private SearchCallback mCallback;

    public static SearchDialogFragment newInstance(SearchConfig config, SearchOptions options) {
        SearchDialogFragment dialog = new SearchDialogFragment();
        dialog.mConfig = config;
        dialog.mOptions = options;
        return dialog;
    }

    public void setSearchCallback(SearchCallback callback) {
        mCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] layers = mConfig.mLayers.toArray(new String[0]);
        boolean[] checked = new boolean[layers.length];
        for (int i = 0; i < layers.length; i++) {
            // A layer starts checked only if the options already hold it. With layers [fuel,
            // parking] and options holding [fuel], checked starts as [true, false].
            checked[i] = mOptions.getLayers().contains(layers[i]);
        }
        EditText radius = new EditText(getActivity());
        radius.setInputType(InputType.TYPE_CLASS_NUMBER);
        radius.setHint(R.string.search_radius);
        // The field starts at the config's radius, not at the radius held in the options.
        radius.setText(String.valueOf(mConfig.mRadius));
        LinearLayout view = new LinearLayout(getActivity());
        view.addView(radius, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.search_title)
            .setMultiChoiceItems(layers, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
            .setView(view)
            .setPositiveButton(R.string.nav_ok, (dialog, which) -> {
                ArrayList<String> chosen = new ArrayList<>();
                for (int i = 0; i < layers.length; i++) {
                    if (checked[i]) {
                        chosen.add(layers[i]);
                    }
                }
                // An empty field falls back to the config's radius, for example 50 when the config
                // holds 50.
                int miles = radius.getText().length() > 0 ? Integer.parseInt(radius.getText().toString()) : mConfig.mRadius;
                mOptions.set(miles, chosen);
                if (mCallback != null) {
                    mCallback.onSearchFinished();
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .create();
    }
}
