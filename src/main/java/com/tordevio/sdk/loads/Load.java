package com.tordevio.sdk.loads;

import java.util.List;

/**
 * A load as the backend gives it.
 */
public class Load {
    private String id;
    private String orderNumber;
    private String displayIdentifier;
    private String displayIdentifierTitle;
    private String customerName;
    private boolean active;
    private List<Stop> stops;
    private List<Sticker> stickers;
    private boolean locationUpdatesEnabled;
    private boolean locationUpdatesActive;

    public String getId() {
        return id;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getDisplayIdentifier() {
        return displayIdentifier;
    }

    public String getDisplayIdentifierTitle() {
        return displayIdentifierTitle;
    }

    public String getCustomerName() {
        return customerName;
    }

    public boolean isActive() {
        return active;
    }

    public List<Stop> getStops() {
        return stops;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public boolean isLocationUpdatesEnabled() {
        return locationUpdatesEnabled;
    }

    public boolean isLocationUpdatesActive() {
        return locationUpdatesActive;
    }

    public void setLocationUpdatesActive(boolean locationUpdatesActive) {
        this.locationUpdatesActive = locationUpdatesActive;
    }
}
