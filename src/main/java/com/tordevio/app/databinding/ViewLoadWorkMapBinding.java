/*
 * View binding for the trip planner's map section: the constructor resolves each child view by id
 * under the given root and nests a binding for the HOS bar. The fields are final and set once, so
 * they hold whatever findViewById returned at construction. A view missing from the layout leaves
 * its field null.
 */
package com.tordevio.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.tordevio.app.R;

/**
 * The binding of view_load_work_map, the trip planner's map section.
 */
public class ViewLoadWorkMapBinding implements ViewBinding {
    /**
     * Kept only for getRoot; every public field is looked up beneath this view.
     */
    private final View mRoot;
    public final View workOverviewBar;
    public final View routeProgress;
    public final View loadWorkProgress;
    public final View cancelMovePinButton;
    public final View poiInfo;
    public final View poiInfoNavigate;
    public final View poiInfoAddStop;
    public final View poiInfoCancel;
    public final TextView workOverviewText;
    public final TextView poiName;
    public final TextView poiAddress;
    /**
     * The typed fields are cast from findViewById's generic result, so a view of another class
     * under the same id throws ClassCastException during construction.
     */
    public final Button routeToStop;
    public final Button movePinButton;
    public final ImageView editPinMarker;
    public final ViewWorkHosBarBinding workHosBar;

    public ViewLoadWorkMapBinding(View root) {
        mRoot = root;
        workOverviewBar = root.findViewById(R.id.work_overview_bar);
        routeProgress = root.findViewById(R.id.route_progress);
        loadWorkProgress = root.findViewById(R.id.load_work_progress);
        cancelMovePinButton = root.findViewById(R.id.cancel_move_pin_button);
        poiInfo = root.findViewById(R.id.poi_info);
        poiInfoNavigate = root.findViewById(R.id.poi_info_navigate);
        poiInfoAddStop = root.findViewById(R.id.poi_info_add_stop);
        poiInfoCancel = root.findViewById(R.id.poi_info_cancel);
        workOverviewText = root.findViewById(R.id.work_overview_text);
        poiName = root.findViewById(R.id.poi_name);
        poiAddress = root.findViewById(R.id.poi_address);
        routeToStop = root.findViewById(R.id.route_to_stop);
        movePinButton = root.findViewById(R.id.move_pin_button);
        editPinMarker = root.findViewById(R.id.edit_pin_marker);
        // work_hos_bar must exist under this root, because the nested constructor dereferences the
        // view it is given.
        workHosBar = new ViewWorkHosBarBinding(root.findViewById(R.id.work_hos_bar));
    }

    @Override
    public View getRoot() {
        return mRoot;
    }
}
