/*
 * Turns rescan requests, loads and an optional history link into list rows. fromLoads builds the
 * item list once, in that order, and the adapter only reads it afterwards. getView inflates a row
 * and fills it by item type, marking the row at mSelected as activated.
 */
package com.tordevio.app.loads;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.scanning.RescanRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the load list: the rescan requests, the loads with their stickers, and the link to
 * the past loads.
 */
public class LoadListAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final List<LoadListItem> mItems;
    /**
     * -1 means no row is selected, since no position matches it.
     */
    private int mSelected = -1;

    private LoadListAdapter(Activity activity, List<LoadListItem> items) {
        mActivity = activity;
        mItems = items;
    }

    public static LoadListAdapter fromLoads(Activity activity, List<Load> loads, List<RescanRequest> requests,
                                            boolean showHistoryLink) {
        List<LoadListItem> items = new ArrayList<>();
        // Requests come first, then loads, then the history link, so positions depend on how many
        // requests there are.
        for (RescanRequest request : requests) {
            items.add(new LoadListItem(LoadListItem.ItemType.RESCAN_REQUEST, null, request));
        }
        for (Load load : loads) {
            items.add(new LoadListItem(LoadListItem.ItemType.LOAD, load, null));
        }
        if (showHistoryLink) {
            items.add(new LoadListItem(LoadListItem.ItemType.HISTORY_LINK, null, null));
        }
        return new LoadListAdapter(activity, items);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public LoadListItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the items before it do.
        return position;
    }

    public void setSelected(int position) {
        mSelected = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row every call means no state, like a hidden subtitle, carries over from another
        // item.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.list_item_load, parent, false);
        TextView title = view.findViewById(R.id.load_title);
        TextView subtitle = view.findViewById(R.id.load_subtitle);
        LoadListItem item = getItem(position);
        view.setActivated(position == mSelected);
        switch (item.getItemType()) {
            case RESCAN_REQUEST:
                title.setText(R.string.rescan_notification_title);
                subtitle.setText(item.getRequest().getDescription());
                break;
            case HISTORY_LINK:
                title.setText(R.string.load_history_link);
                subtitle.setVisibility(View.GONE);
                break;
            default:
                Load load = item.getLoad();
                // A null title is treated as empty, and the identifier follows it with no
                // separator added.
                String label = load.getDisplayIdentifierTitle() == null ? "" : load.getDisplayIdentifierTitle();
                title.setText(label + load.getDisplayIdentifier());
                subtitle.setText(describe(load));
                StickerHandler.handleStickers(mActivity, load, view, false);
                break;
        }
        return view;
    }

    /**
     * The customer and the stops' towns, e.g. "Acme: Chicago, IL - Dallas, TX".
     */
    private static String describe(Load load) {
        // A null customer name starts the text empty.
        StringBuilder text = new StringBuilder(load.getCustomerName() == null ? "" : load.getCustomerName());
        if (load.getStops() != null) {
            // The colon only follows a customer name, so a load without one reads "Chicago, IL -
            // Dallas, TX"; null stops leave just the name.
            String separator = text.length() > 0 ? ": " : "";
            for (Stop stop : load.getStops()) {
                text.append(separator).append(stop.getCity()).append(", ").append(stop.getState());
                separator = " - ";
            }
        }
        return text.toString();
    }
}
