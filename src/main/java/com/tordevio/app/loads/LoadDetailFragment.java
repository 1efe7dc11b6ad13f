/*
 * Shows one load's detail screen: stickers, location updates, a row per stop, and the route's
 * difficult maneuvers. updateStops rebuilds every stop row from the load, keeping mStopRows keyed
 * by internal stop number in display order so scrolling, selection and change detection can find
 * rows. Each row's taps post events on the bus, while weather toggles also save the load and fetch
 * forecasts through the backend. Workflow action buttons remember their stop and action until
 * onActivityResult hands the form result to the workflow manager. The bus is registered only
 * between onResume and onPause.
 */
package com.tordevio.app.loads;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.tordevio.app.R;
import com.tordevio.app.loads.event.DifficultManeuverSelectedEvent;
import com.tordevio.app.loads.event.RequestWeatherEvent;
import com.tordevio.app.loads.event.StopSelectedEvent;
import com.tordevio.app.loads.event.StopStateChangeEvent;
import com.tordevio.app.loads.event.StopUnselectedEvent;
import com.tordevio.app.loads.event.StopsChangedEvent;
import com.tordevio.app.loads.event.UpdateLoadsEvent;
import com.tordevio.app.loads.event.WeatherStateChangeEvent;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.app.routing.DifficultManeuver;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.util.Backend;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The trip planner's details: the load's stops in driving order, and the route's difficult
 * maneuvers. Taps go to the trip planner as events.
 */
public class LoadDetailFragment extends InjectingFragment {
    /**
     * Argument keys read back in onCreate and onCreateView.
     */
    private static final String ARG_LOAD_ID = "ARG_LOAD_ID";
    private static final String ARG_SCROLL_TO_CURRENT = "ARG_SCROLL_TO_CURRENT";
    /**
     * Matched in onActivityResult to recognise the result of a workflow action form.
     */
    private static final int REQUEST_WORKFLOW_ACTION = 5500;

    /**
     * All four injected fields are filled in onCreate, before mLoad is looked up.
     */
    @Inject
    protected LoadManager mLoadManager;
    @Inject
    protected EventBus mEventBus;
    @Inject
    protected Backend mBackend;
    @Inject
    protected WorkflowManager mWorkflowManager;

    /**
     * Kept so updateStops can reach views outside the stop list, such as the sticker and location
     * update views.
     */
    protected View mRootView;
    /** The stop and action whose form is open. */
    protected Stop mActionStop;
    protected Stop.WorkflowAction mAction;

    protected Load mLoad;
    /**
     * Internal stop number of the selected row, or null; tapping that row again unselects it.
     */
    protected Long mSelectedStop;
    protected SwipeRefreshLayout mRefresh;
    protected ScrollView mScroll;
    protected LinearLayout mStopList;
    protected TextView mManeuversTitle;
    protected LinearLayout mManeuverList;
    /**
     * Insertion order follows the sorted stop list, so the key list doubles as the shown stop
     * order.
     */
    protected final Map<Long, View> mStopRows = new LinkedHashMap<>();

    public static LoadDetailFragment newInstance(String loadId, boolean scrollToCurrent) {
        Bundle args = new Bundle();
        args.putString(ARG_LOAD_ID, loadId);
        args.putBoolean(ARG_SCROLL_TO_CURRENT, scrollToCurrent);
        LoadDetailFragment fragment = new LoadDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getActivity().getApplicationContext()).getAppComponent().inject(this);
        // The lookup may give null; updateStops and onCreateView both check for it.
        mLoad = mLoadManager.getLoad(getArguments().getString(ARG_LOAD_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_load_detail, container, false);
        mRootView = view;
        mRefresh = view.findViewById(R.id.load_detail_refresh);
        mScroll = view.findViewById(R.id.load_detail_scroll);
        mStopList = view.findViewById(R.id.stop_list);
        mManeuversTitle = view.findViewById(R.id.maneuvers_title);
        mManeuverList = view.findViewById(R.id.maneuver_list);
        // The spinner keeps going until updateLoad is called with the reloaded load.
        mRefresh.setOnRefreshListener(() -> mEventBus.post(new UpdateLoadsEvent()));
        updateStops(mLoad);
        // Scrolling needs the rows built by updateStops just above, and only happens when asked
        // for and the load has a current stop.
        if (mLoad != null && getArguments().getBoolean(ARG_SCROLL_TO_CURRENT) && mLoad.getCurrentStop() != null) {
            scrollToStop(mLoad.getCurrentStop().getInternalStopNumber());
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so events posted while the screen is paused are not
        // handled here.
        mEventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mEventBus.unregister(this);
    }

    /**
     * Fetches the shown forecasts again.
     */
    public void onEventMainThread(RequestWeatherEvent event) {
        // Rebuilding the rows runs showWeather again, which sends a new request for each stop with
        // weather on.
        updateStops(mLoad);
    }

    /**
     * Shows the new load, and ends a pull to refresh. When its stops are others than those
     * shown, StopsChangedEvent tells the trip planner to route them.
     */
    public void updateLoad(Load load) {
        // Copied before the rebuild, because updateStops clears mStopRows.
        List<Long> shown = new ArrayList<>(mStopRows.keySet());
        mLoad = load;
        mRefresh.setRefreshing(false);
        updateStops(load);
        // The comparison is ordered, so a reordering counts as a change, e.g. [1, 2, 3] becoming
        // [1, 3, 2] posts the event.
        if (!shown.equals(new ArrayList<>(mStopRows.keySet()))) {
            mEventBus.post(new StopsChangedEvent());
        }
    }

    /**
     * The load's stickers, its location updates and its stops.
     */
    public void updateStops(Load load) {
        // Cleared before the null check, so a null load leaves an empty list and no stale rows in
        // the map.
        mStopList.removeAllViews();
        mStopRows.clear();
        if (load == null) {
            return;
        }
        StickerHandler.handleStickers(getActivity(), load, mRootView, true);
        LocationUpdateView updates = mRootView.findViewById(R.id.load_update_view);
        updates.setVisibility(load.isLocationUpdatesEnabled() ? View.VISIBLE : View.GONE);
        if (load.isLocationUpdatesEnabled()) {
            updates.updateView(load);
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (Stop stop : load.getSortedStopList()) {
            // Inflated without attaching so the row is fully wired before it is added at the end
            // of the loop.
            View row = inflater.inflate(R.layout.list_item_stop, mStopList, false);
            ((TextView) row.findViewById(R.id.stop_name)).setText(stop.getName());
            ((TextView) row.findViewById(R.id.stop_address)).setText(stop.getAddress());
            ((TextView) row.findViewById(R.id.stop_details_text)).setText(
                join(stop.getCity(), stop.getState(), stop.getPostalCode()));
            Button expand = row.findViewById(R.id.stop_expand);
            showExpanded(row, stop.isExpanded());
            // Flips the stop's own flag, so the expanded state survives the next rebuild of the
            // rows.
            expand.setOnClickListener(v -> {
                stop.setExpanded(!stop.isExpanded());
                showExpanded(row, stop.isExpanded());
                mEventBus.post(new StopStateChangeEvent(stop.getInternalStopNumber(), stop.isExpanded()));
            });
            // A tap on the selected row asks to unselect it; any other row asks to select, with
            // the flag set to true.
            row.setOnClickListener(v -> {
                if (stop.getInternalStopNumber().equals(mSelectedStop)) {
                    mEventBus.post(new StopUnselectedEvent(stop.getInternalStopNumber()));
                } else {
                    mEventBus.post(new StopSelectedEvent(stop.getInternalStopNumber(), true));
                }
            });
            addActions(row, stop);
            showWeather(row, stop);
            ((ToggleButton) row.findViewById(R.id.stop_weather_toggle)).setOnCheckedChangeListener((button, shown) -> {
                stop.setShowWeather(shown);
                // Saves the changed weather flag through the load manager before telling the
                // planner.
                mLoadManager.updateLoad(mLoad);
                mEventBus.post(new WeatherStateChangeEvent(stop.getInternalStopNumber(), shown));
                showWeather(row, stop);
            });
            View poiDetails = row.findViewById(R.id.stop_poi_details);
            // The details link only shows for stops that carry POI details.
            poiDetails.setVisibility(stop.getPoiDetails() != null ? View.VISIBLE : View.GONE);
            poiDetails.setOnClickListener(v -> PoiDetailsDialog.Companion.newInstance(stop.getPoiDetails(), mLoad.isPreventNavigation())
                .show(getChildFragmentManager(), PoiDetailsDialog.TAG));
            // Restores the selection highlight after a rebuild.
            row.setActivated(stop.getInternalStopNumber().equals(mSelectedStop));
            mStopRows.put(stop.getInternalStopNumber(), row);
            mStopList.addView(row);
        }
    }

    /**
     * A button per workflow action; each opens the action's form, whose result comes back
     * through the trip planner.
     */
    private void addActions(View row, Stop stop) {
        // A stop with a null action list gets no buttons.
        LinearLayout actions = row.findViewById(R.id.stop_actions);
        if (stop.getWorkflowActions() == null) {
            return;
        }
        for (Stop.WorkflowAction action : stop.getWorkflowActions()) {
            Button button = new Button(getActivity());
            button.setText(action.label);
            button.setOnClickListener(v -> {
                // Remembered until the form's result arrives; a later tap on another action
                // replaces both.
                mActionStop = stop;
                mAction = action;
                getActivity().startActivityForResult(new Intent(getActivity(), NewConversationFormActivity.class)
                    .putExtra(NewConversationFormActivity.ARG_FORM_CODE, action.formCode)
                    .putExtra(NewConversationFormActivity.ARG_WORKFLOW_ACTION, true)
                    .putExtra(NewConversationFormActivity.ARG_LOAD_ORDER_NUMBER, mLoad.getOrderNumber()), REQUEST_WORKFLOW_ACTION);
            });
            actions.addView(button);
        }
    }

    /**
     * Shows the stop's forecast, fetched for its location, while its weather is on.
     */
    private void showWeather(View row, Stop stop) {
        // Each call shows or hides the forecast by the stop's flag and, when on and the stop has
        // coordinates, sends a new request.
        TextView weather = row.findViewById(R.id.stop_weather);
        ((ToggleButton) row.findViewById(R.id.stop_weather_toggle)).setChecked(stop.isShowWeather());
        weather.setVisibility(stop.isShowWeather() ? View.VISIBLE : View.GONE);
        if (stop.isShowWeather() && stop.hasLatLng()) {
            // For example lat 41.88 and lng -87.63 request "/weather?lat=41.88&lng=-87.63"; the
            // reply's "forecast" string fills the text, and an error shows the unavailable message
            // instead.
            mBackend.<JsonObject>send(Request.Method.GET, "/weather?lat=" + stop.getLocation().getLat() + "&lng="
                    + stop.getLocation().getLng(), null, JsonObject.class,
                forecast -> weather.setText(forecast.get("forecast").getAsString()),
                error -> weather.setText(R.string.weather_unavailable));
        }
    }

    /**
     * Toggles the details block and relabels the expand button to match.
     */
    private void showExpanded(View row, boolean expanded) {
        row.findViewById(R.id.stop_details).setVisibility(expanded ? View.VISIBLE : View.GONE);
        ((Button) row.findViewById(R.id.stop_expand)).setText(expanded ? R.string.stop_less : R.string.stop_more);
    }

    /**
     * Skips null and empty parts, so the comma only goes between present parts, e.g. ("Dallas",
     * null, "75201") gives "Dallas, 75201".
     */
    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                text.append(text.length() > 0 ? ", " : "").append(part);
            }
        }
        return text.toString();
    }

    /**
     * Posted so the scroll runs after layout, when the row's top is known; an unknown stop number
     * does nothing.
     */
    public void scrollToStop(Long stopNumber) {
        View row = mStopRows.get(stopNumber);
        if (row != null) {
            mScroll.post(() -> mScroll.smoothScrollTo(0, row.getTop()));
        }
    }

    /**
     * The number is stored even when no row exists, so a later updateStops marks that row
     * activated.
     */
    public void selectStop(Long stopNumber) {
        mSelectedStop = stopNumber;
        View row = mStopRows.get(stopNumber);
        if (row != null) {
            row.setActivated(true);
            row.setBackgroundResource(R.color.selected_stop);
        }
    }

    /**
     * Clears the stored number too, so rebuilt rows come up unselected.
     */
    public void unselectAllStops() {
        mSelectedStop = null;
        for (View row : mStopRows.values()) {
            row.setActivated(false);
            row.setBackground(null);
        }
    }

    /**
     * Lists the route's dangerous maneuvers, then the avoided and the ignored ones.
     */
    public void handleDifficultManeuvers(List<DifficultManeuver> dangerous, ArrayList<DifficultManeuver> avoid,
                                         ArrayList<DifficultManeuver> ignore) {
        // Cleared first so the three lists replace, rather than add to, the earlier maneuvers.
        mManeuverList.removeAllViews();
        addManeuvers(dangerous, null);
        addManeuvers(avoid, R.string.maneuver_avoided);
        addManeuvers(ignore, R.string.maneuver_ignored);
        // The title hides when all three lists are null or empty.
        mManeuversTitle.setVisibility(mManeuverList.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A null format shows the bare description; otherwise the description fills the string
     * resource's placeholder.
     */
    private void addManeuvers(List<DifficultManeuver> maneuvers, Integer format) {
        if (maneuvers == null) {
            return;
        }
        for (DifficultManeuver maneuver : maneuvers) {
            TextView row = new TextView(getActivity());
            int padding = getResources().getDimensionPixelSize(R.dimen.info_window_padding);
            row.setPadding(padding, padding, padding, padding);
            row.setText(format == null ? maneuver.getDescription() : getString(format, maneuver.getDescription()));
            row.setCompoundDrawablesWithIntrinsicBounds(R.drawable.maneuver_warning_generic, 0, 0, 0);
            // Tapping a maneuver sends it to the planner.
            row.setOnClickListener(v -> mEventBus.post(new DifficultManeuverSelectedEvent(maneuver)));
            mManeuverList.addView(row);
        }
    }

    /**
     * A workflow action's form sent (5523) goes to the workflow manager to be sent on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs the action remembered by addActions; without one, the result is ignored.
        if (requestCode == REQUEST_WORKFLOW_ACTION && resultCode == 5523 && mAction != null) {
            // Uses the remembered stop's stop number, not its internal number, together with the
            // form's UUID and data extras.
            mWorkflowManager.saveWorkflowAction(mLoad.getId(), mActionStop.getStopNumber(), mAction.code,
                data.getStringExtra(NewConversationFormActivity.RESULT_WORKFLOW_ACTION_UUID),
                data.getStringExtra(NewConversationFormActivity.RESULT_WORKFLOW_ACTION_DATA));
        }
    }
}
