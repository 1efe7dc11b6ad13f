/*
 * Non-cancelable dialog whose state and message live in its arguments bundle, so they survive
 * fragment recreation and updateMessage can change them while it shows. The text comes from
 * messageFor and the consent button's visibility from showConsent, and both read those arguments.
 * Consent is reported through a callback the host sets, and a tap on the button doesn't dismiss
 * the dialog.
 */
package com.tordevio.app.inmotion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.tordevio.app.R;

/**
 * Covers the app while the vehicle moves. Where it shows the override message (no GPS fix yet)
 * the driver may consent to go on, which saves the message as a motion agreement.
 */
public class InMotionLockDialog extends DialogFragment {
    private static final String ARG_STATE = "ARG_STATE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    public interface Callback {
        void agreementConsent(String agreement);
    }

    /**
     * Not kept in the arguments: after recreation it is null until setCallback runs again, and
     * consent taps are ignored while it is null.
     */
    private Callback mCallback;

    public static InMotionLockDialog newInstance(InMotionState state, String message) {
        InMotionLockDialog dialog = new InMotionLockDialog();
        Bundle args = new Bundle();
        // Stored by name and read back with valueOf, so state must not be null.
        args.putString(ARG_STATE, state.name());
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        // Back presses and outside taps can't close it; only the host can dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button gets a null listener here, and its real listener is set once the
        // dialog shows, so that a tap doesn't dismiss the dialog.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.inmotion_title)
            .setMessage(messageFor(getArguments()))
            .setPositiveButton(R.string.inmotion_consent, null)
            .create();
        dialog.setOnShowListener(d -> {
            // The buttons exist only once the dialog is shown, which is why this setup runs in the
            // show listener.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                if (mCallback != null) {
                    // The message is read from the arguments at tap time, so the consent sends the
                    // latest text set by updateMessage.
                    mCallback.agreementConsent(getArguments().getString(ARG_MESSAGE));
                }
            });
            showConsent(dialog);
        });
        return dialog;
    }

    public void updateMessage(InMotionState state, String message) {
        getArguments().putString(ARG_STATE, state.name());
        getArguments().putString(ARG_MESSAGE, message);
        AlertDialog dialog = (AlertDialog) getDialog();
        // Before the dialog exists only the arguments change, and onCreateDialog reads them later.
        if (dialog != null) {
            dialog.setMessage(messageFor(getArguments()));
            showConsent(dialog);
        }
    }

    private CharSequence messageFor(Bundle args) {
        String message = args.getString(ARG_MESSAGE);
        // Permission denial has a fixed text whatever message was passed; in any other state a
        // null message falls back to the driving text.
        if (InMotionState.valueOf(args.getString(ARG_STATE)) == InMotionState.LOCKED_GPS_DENIED) {
            return getString(R.string.inmotion_gps_denied_text);
        }
        return message != null ? message : getString(R.string.inmotion_driving_text);
    }

    private void showConsent(AlertDialog dialog) {
        // For example, LOCKED_GPS_UNKNOWN shows the button, while LOCKED or LOCKED_GPS_DENIED
        // hides it.
        boolean consent = InMotionState.valueOf(getArguments().getString(ARG_STATE)) == InMotionState.LOCKED_GPS_UNKNOWN;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(consent ? View.VISIBLE : View.GONE);
    }
}
