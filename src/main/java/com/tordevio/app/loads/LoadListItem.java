package com.tordevio.app.loads;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.scanning.RescanRequest;

/**
 * A row of the load list: a load, a rescan request or the link to the past loads.
 */
public class LoadListItem {
    public enum ItemType {
        LOAD,
        RESCAN_REQUEST,
        HISTORY_LINK
    }

    private final ItemType mItemType;
    private final Load mLoad;
    private final RescanRequest mRequest;

    LoadListItem(ItemType itemType, Load load, RescanRequest request) {
        mItemType = itemType;
        mLoad = load;
        mRequest = request;
    }

    public ItemType getItemType() {
        return mItemType;
    }

    public Load getLoad() {
        return mLoad;
    }

    public RescanRequest getRequest() {
        return mRequest;
    }
}
