package com.tordevio.app.loads.event;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.messaging.dao.LoadChange;

/**
 * A load change was saved and applied, giving the new load; a null load means saving failed.
 */
public class LoadChangedEvent {
    private final Load mLoad;
    private final LoadChange mLoadChange;

    public LoadChangedEvent(Load load, LoadChange loadChange) {
        mLoad = load;
        mLoadChange = loadChange;
    }

    public Load getLoad() {
        return mLoad;
    }

    public LoadChange getLoadChange() {
        return mLoadChange;
    }
}
