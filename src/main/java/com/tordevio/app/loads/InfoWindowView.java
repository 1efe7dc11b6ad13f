/*
 * Builds a vertical view with a text line and a row of three buttons, each of which can be hidden,
 * relabelled and given a listener. The caller positions it with getAnchorPoint, which measures the
 * view at its natural size and returns the bottom-centre point. When the map swallows a tap,
 * handleLostClick maps the screen point onto whichever visible button contains it and clicks it.
 * The type string is kept only for the caller to read back.
 */
package com.tordevio.app.loads;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevio.app.R;

/**
 * The map's info window: a text and up to three buttons, shown above its point.
 */
public class InfoWindowView extends LinearLayout {
    private final TextView mText;
    /**
     * Index 0 to 2 match setButton1 to setButton3; all three sit side by side in one horizontal
     * row under the text.
     */
    private final Button[] mButtons = new Button[3];
    /**
     * Not read inside this view; the caller tags the window with it and reads it back.
     */
    private String mType;

    public InfoWindowView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.info_window_background);
        int padding = getResources().getDimensionPixelSize(R.dimen.info_window_padding);
        setPadding(padding, padding, padding, padding);
        mText = new TextView(context);
        addView(mText);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < mButtons.length; i++) {
            mButtons[i] = new Button(context);
            row.addView(mButtons[i]);
        }
        addView(row);
    }

    public void setType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public void setText(boolean show, String text) {
        mText.setText(text);
        // GONE, not INVISIBLE, so a hidden text takes no room and the window shrinks to the
        // buttons.
        mText.setVisibility(show ? VISIBLE : GONE);
    }

    public void setButton1(boolean show, String label, View.OnClickListener listener) {
        setButton(0, show, label, listener);
    }

    public void setButton2(boolean show, String label, View.OnClickListener listener) {
        setButton(1, show, label, listener);
    }

    public void setButton3(boolean show, String label, View.OnClickListener listener) {
        setButton(2, show, label, listener);
    }

    private void setButton(int index, boolean show, String label, View.OnClickListener listener) {
        mButtons[index].setText(label);
        mButtons[index].setOnClickListener(listener);
        // GONE lets the remaining buttons close up in the row.
        mButtons[index].setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The middle of the window's bottom edge, which sits on its point.
     */
    public PointF getAnchorPoint() {
        // Measuring unconstrained gives the content's own size even before layout, e.g. a 200 by
        // 120 px window anchors at (100, 120).
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return new PointF(getMeasuredWidth() / 2f, getMeasuredHeight());
    }

    /**
     * Clicks the button under the screen point, if any; a tap the map took for itself.
     */
    public boolean handleLostClick(PointF point) {
        for (Button button : mButtons) {
            Rect bounds = new Rect();
            // getGlobalVisibleRect fills bounds in screen coordinates and returns false when the
            // button is off screen, so only a button that is both shown and on screen under the
            // point is clicked.
            if (button.getVisibility() == VISIBLE && button.getGlobalVisibleRect(bounds)
                    && bounds.contains((int) point.x, (int) point.y)) {
                // The first matching button wins; performClick returns whether a listener handled
                // it.
                return button.performClick();
            }
        }
        return false;
    }
}
