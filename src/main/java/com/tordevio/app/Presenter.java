package com.tordevio.app;

import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Fills the text views of a row.
 */
public class Presenter {
    private final View mRoot;

    public Presenter(View root) {
        mRoot = root;
    }

    /**
     * Shows the text, or hides the view when there is none.
     */
    public static void setOrHide(TextView view, String text) {
        if (text == null || text.trim().isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes web addresses, e-mail addresses and phone numbers in the view tappable, and links
     * of the app's own scheme (the client key) too.
     */
    public void linkify(int viewId, String clientKey) {
        TextView view = mRoot.findViewById(viewId);
        Linkify.addLinks(view, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        Linkify.addLinks(view, Pattern.compile(Pattern.quote(clientKey) + "://\\S+"), null);
    }
}
