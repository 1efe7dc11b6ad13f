/*
 * Binding for the load-work screen that looks up its views once, in the constructor, and wraps the
 * map section's root in a nested binding of its own. It declares no binding variables, so every
 * ViewDataBinding hook is a no-op or returns false.
 */
package com.tordevio.app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.R;

/**
 * The binding of activity_load_work: its views by id, with the map section's include.
 */
public class ActivityLoadWorkBinding extends ViewDataBinding {
    public final View animationButton;
    public final View mapSpacer;
    public final View detailsSpacer;
    public final View mapLayer;
    public final View detailsLayer;
    public final View loadDetailContainer;
    public final ViewLoadWorkMapBinding mapSection;

    public ActivityLoadWorkBinding(DataBindingComponent component, View root) {
        // The zero tells the base class that there are no observable fields to track.
        super(component, root, 0);
        animationButton = root.findViewById(R.id.animation_button);
        mapSpacer = root.findViewById(R.id.map_spacer);
        detailsSpacer = root.findViewById(R.id.details_spacer);
        mapLayer = root.findViewById(R.id.map_layer);
        detailsLayer = root.findViewById(R.id.details_layer);
        loadDetailContainer = root.findViewById(R.id.load_detail_container);
        // The nested binding does its own lookups under map_section, so that view must exist in
        // this layout or the nested constructor fails on null.
        mapSection = new ViewLoadWorkMapBinding(root.findViewById(R.id.map_section));
        // Tags the root with this binding so it can be found from the view later.
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returning false reports that no variable with this id exists.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
