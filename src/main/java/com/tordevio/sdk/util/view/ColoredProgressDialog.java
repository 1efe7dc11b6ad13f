/*
 * A ProgressDialog whose onCreate tints the built-in spinner with the colour string the app object
 * supplies. The static show builds, configures and shows one in a single call and returns this
 * subclass, so callers get the tint without doing anything else.
 */
package com.tordevio.sdk.util.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.tordevio.app.Application;

/**
 * A ProgressDialog whose spinner takes the app's tint colour.
 */
public class ColoredProgressDialog extends ProgressDialog {
    public ColoredProgressDialog(Context context) {
        super(context);
    }

    public static ColoredProgressDialog show(Context context, CharSequence title, CharSequence message,
                                             boolean indeterminate, boolean cancelable) {
        ColoredProgressDialog dialog = new ColoredProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up only after super.onCreate has built the dialog's views; a layout without
        // android.R.id.progress yields null, and the tint is then skipped.
        ProgressBar progress = findViewById(android.R.id.progress);
        if (progress != null && getContext().getApplicationContext() instanceof Application) {
            // Color.parseColor takes strings such as "#2E7D32" and throws IllegalArgumentException
            // on one it cannot parse.
            String tint = ((Application) getContext().getApplicationContext()).getTintColor();
            progress.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(tint)));
        }
    }
}
