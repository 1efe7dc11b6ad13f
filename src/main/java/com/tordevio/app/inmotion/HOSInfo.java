package com.tordevio.app.inmotion;

import com.tordevio.sdk.loads.dao.LineItem;

import java.util.Date;
import java.util.List;

/**
 * The driver's hours-of-service status as the backend gives it: a page url, or its clocks.
 */
public class HOSInfo {
    public enum State {
        OK,
        EXPIRED,
        FAILED
    }

    public String url;
    public List<LineItem> hosItems;
    private State state;
    private Date limitsDrivingRange;
    private String driverName;
    private boolean action;

    public HOSInfo() {
    }

    public HOSInfo(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public Date getLimitsDrivingRange() {
        return limitsDrivingRange;
    }

    public String getDriverName() {
        return driverName;
    }

    /**
     * True when the driver is asked to act on the HOS screen.
     */
    public boolean isAction() {
        return action;
    }

    /**
     * True when one of the clocks is marked important.
     */
    public boolean hasImportant() {
        if (hosItems != null) {
            for (LineItem item : hosItems) {
                if (Boolean.TRUE.equals(item.getImportant())) {
                    return true;
                }
            }
        }
        return false;
    }
}
