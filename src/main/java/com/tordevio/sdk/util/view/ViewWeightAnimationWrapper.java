/*
 * Exposes a weight getter and setter so an ObjectAnimator can animate a view's LinearLayout
 * weight; setWeight writes the params back so the layout is redone, and both casts need the view's
 * params to be LinearLayout ones.
 */
package com.tordevio.sdk.util.view;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Lets an animator change a view's LinearLayout weight.
 */
public class ViewWeightAnimationWrapper {
    private final View mView;

    public ViewWeightAnimationWrapper(View view) {
        mView = view;
    }

    public float getWeight() {
        return ((LinearLayout.LayoutParams) mView.getLayoutParams()).weight;
    }

    public void setWeight(float weight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mView.getLayoutParams();
        params.weight = weight;
        mView.setLayoutParams(params);
    }
}
