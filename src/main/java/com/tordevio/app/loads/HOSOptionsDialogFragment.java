/*
 * Builds a dialog from plain views that edits a copy of the trip planner's hours options and hands
 * the result to a callback. newInstance stores the current options, an optional expiration and the
 * load, and onCreateDialog fills the start stop spinner, start time field, hours field and map
 * checkbox from them. Pressing OK reads the views back into a new HOSOptions, converting typed
 * hours to milliseconds and typed time to today's date, and passes it to the callback if one is
 * set. Cancel only closes the dialog.
 */
package com.tordevio.app.loads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.tordevio.app.R;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Stop;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Sets the trip planner's HOS options: the stop to start from, the start time (blank for now),
 * the driving hours left (blank for the HOS status's limit) and whether the limit shows on the
 * map.
 */
public class HOSOptionsDialogFragment extends DialogFragment {
    /**
     * Both shows and parses start times, so the text a driver sees is the text they can type back,
     * e.g. "2:05 PM".
     */
    public static DateFormat formatter = new SimpleDateFormat("h:mm a", Locale.US);

    public interface HOSOptionsCallback {
        void onHOSOptionsFinished(HOSOptions options);
    }

    private HOSOptions mOptions;
    /**
     * When known, this replaces the saved duration on OK and makes the map checkbox start checked.
     */
    private Date mExpiration;
    private Load mLoad;
    /**
     * Null means OK closes the dialog without reporting the new options.
     */
    private HOSOptionsCallback mCallback;

    /**
     * The fields are set directly rather than through arguments; mOptions and mLoad must be
     * non-null, since onCreateDialog reads both at once.
     */
    public static HOSOptionsDialogFragment newInstance(HOSOptions options, Date expiration, Load load) {
        HOSOptionsDialogFragment dialog = new HOSOptionsDialogFragment();
        dialog.mOptions = options;
        dialog.mExpiration = expiration;
        dialog.mLoad = load;
        return dialog;
    }

    public void setHOSOptionsCallback(HOSOptionsCallback callback) {
        mCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<String> stops = new ArrayList<>();
        for (Stop stop : mLoad.getSortedStopList()) {
            stops.add(stop.getName());
        }
        Spinner startStop = new Spinner(getActivity());
        startStop.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, stops));
        // Clamps the saved index to the list, e.g. index 5 with three stops selects 2, and with no
        // stops selects 0.
        startStop.setSelection(Math.min(mOptions.startStopIndex, Math.max(stops.size() - 1, 0)));
        EditText startTime = new EditText(getActivity());
        startTime.setHint(R.string.hos_start_time_hint);
        if (mOptions.startTime != null) {
            startTime.setText(formatter.format(mOptions.startTime));
        }
        EditText hours = new EditText(getActivity());
        hours.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        hours.setHint(R.string.hos_hours_hint);
        if (mOptions.durationModified >= 0) {
            // Milliseconds back to hours, e.g. 9000000 shows as "2.5"; a negative value leaves the
            // field blank so its hint shows.
            hours.setText(String.valueOf(mOptions.durationModified / 3600000.0));
        }
        CheckBox showOnMap = new CheckBox(getActivity());
        showOnMap.setText(R.string.hos_show_on_map);
        showOnMap.setChecked(mOptions.showOnMap || mExpiration != null);

        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(startStop);
        view.addView(startTime);
        view.addView(hours);
        view.addView(showOnMap);
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.hos_info_title)
            .setView(view)
            .setPositiveButton(R.string.nav_ok, (dialog, which) -> {
                // A fresh object leaves mOptions untouched, so the caller can still compare old
                // and new, for instance with needsNewRoute.
                HOSOptions options = new HOSOptions();
                options.startStopIndex = startStop.getSelectedItemPosition();
                options.startTime = parseTime(startTime.getText().toString());
                options.durationModified = hours.getText().length() > 0
                    ? Math.round(Double.parseDouble(hours.getText().toString()) * 3600000) : -1;
                // Without a known expiration, the earlier duration carries over unchanged.
                options.duration = mExpiration != null ? mExpiration : mOptions.duration;
                options.showOnMap = showOnMap.isChecked();
                if (mCallback != null) {
                    mCallback.onHOSOptionsFinished(options);
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .create();
    }

    /**
     * Today at the time given, or null for now (blank or unreadable).
     */
    private static Date parseTime(String text) {
        try {
            Calendar time = Calendar.getInstance();
            // A blank or unmatched string throws ParseException, which lands in the catch and
            // yields null.
            time.setTime(formatter.parse(text.trim()));
            Calendar today = Calendar.getInstance();
            // Only hour and minute come from the parsed text; the date stays today, e.g. "2:05 PM"
            // becomes today at 14:05:00.000.
            today.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            today.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            return today.getTime();
        } catch (ParseException e) {
            return null;
        }
    }
}
