/*
 * Resolves layout ids to data bindings: only activity_load_work maps to a binding, built from the
 * component and the root view. Any other id gives null, and the multi-view, tag and BR-id lookups
 * answer null or zero.
 */
package androidx.databinding;

import android.view.View;

import com.tordevio.app.R;
import com.tordevio.app.databinding.ActivityLoadWorkBinding;

/**
 * Maps the app's one data-bound layout to its hand-written binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return layoutId == R.layout.activity_load_work ? new ActivityLoadWorkBinding(component, view) : null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
