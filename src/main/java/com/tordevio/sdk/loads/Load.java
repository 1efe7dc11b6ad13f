/*
 * Holds one load and answers questions about its stops by walking them in list order. Every stop
 * lookup goes through getSortedStopList, which treats a missing stop list as empty. On a load
 * without stops the lookups therefore return null, an empty list or a default value. Only the
 * stops and the two location update fields have setters. LoadManager uses them to keep what the
 * driver changed on this device when the backend sends the load again.
 */
package com.tordevio.sdk.loads;

import java.util.ArrayList;
import java.util.Date;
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
    /**
     * Boxed, so unlike the boolean flags it can be null.
     */
    private Integer locationUpdatesInterval;
    private Date locationUpdatedAt;
    private String locationUpdatesDisplayName;
    private String routeAnalysisJavascriptUrl;
    private String routeBatchUuid;
    private List<String> loadChangesApplied;
    private List<String> searchLayers;
    private Truck truck;
    private RouteOptions routeOptions;
    private boolean tripPlannerEnabled;
    private boolean preventNavigation;
    private boolean preventTripEdits;

    /**
     * The truck the route must suit.
     */
    public static class Truck {
        /**
         * Boxed, so either value can be null; check before unboxing.
         */
        public Float height;
        public Float weight;
    }

    public static class RouteOptions {
        private boolean hideTotalMiles;

        public boolean getHideTotalMiles() {
            return hideTotalMiles;
        }
    }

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

    public void setStops(List<Stop> stops) {
        this.stops = stops;
    }

    /**
     * The stops in driving order, which is the order the backend lists them in.
     */
    public List<Stop> getSortedStopList() {
        // A null stop list yields a new empty list that is not stored on the load, so adding to it
        // leaves the load unchanged. A present list is returned as is, so changes to it do change
        // the load.
        return stops == null ? new ArrayList<>() : stops;
    }

    public Stop getStopByInternal(Long internalStopNumber) {
        for (Stop stop : getSortedStopList()) {
            // Compares the boxed numbers with equals, so the value decides, not the object; the
            // first match wins.
            if (stop.getInternalStopNumber().equals(internalStopNumber)) {
                return stop;
            }
        }
        return null;
    }

    public Stop getStopByCreator(String creatorUuid) {
        for (Stop stop : getSortedStopList()) {
            // A null creator returns null without matching stops whose creator is also null.
            if (creatorUuid != null && creatorUuid.equals(stop.getCreatorUuid())) {
                return stop;
            }
        }
        return null;
    }

    /**
     * The first stop not yet completed.
     */
    public Stop getCurrentStop() {
        // Returns null when every stop is completed or there are no stops. With stops [done, done,
        // open, open], the third stop is returned.
        for (Stop stop : getSortedStopList()) {
            if (!stop.isCompleted()) {
                return stop;
            }
        }
        return null;
    }

    /**
     * The keys of the POIs that stops were added from.
     */
    public List<String> getStopSources() {
        List<String> sources = new ArrayList<>();
        for (Stop stop : getSortedStopList()) {
            // Stops without POI details are skipped, and two stops from the same POI add its key
            // twice.
            if (stop.getPoiDetails() != null) {
                sources.add(stop.getPoiDetails().getKey());
            }
        }
        return sources;
    }

    /**
     * The next free internal stop number.
     */
    public long nextInternalStopNumber() {
        // Starting at 0 makes an empty load give 1, and stops numbered 1, 4 and 2 give 5. A gap
        // below the maximum is never reused.
        long max = 0;
        for (Stop stop : getSortedStopList()) {
            max = Math.max(max, stop.getInternalStopNumber());
        }
        return max + 1;
    }

    public boolean isWeatherShown() {
        // True as soon as any stop shows weather; false when there are no stops.
        for (Stop stop : getSortedStopList()) {
            if (stop.isShowWeather()) {
                return true;
            }
        }
        return false;
    }

    public String getRouteAnalysisJavascriptUrl() {
        return routeAnalysisJavascriptUrl;
    }

    public String getRouteBatchUuid() {
        return routeBatchUuid;
    }

    public List<String> getLoadChangesApplied() {
        return loadChangesApplied;
    }

    public List<String> getSearchLayers() {
        return searchLayers;
    }

    public Truck getTruck() {
        return truck;
    }

    public RouteOptions getRouteOptions() {
        return routeOptions;
    }

    public boolean isTripPlannerEnabled() {
        return tripPlannerEnabled;
    }

    public boolean isPreventNavigation() {
        return preventNavigation;
    }

    public boolean isPreventTripEdits() {
        return preventTripEdits;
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

    /**
     * LoadManager.keepDriverChoices sets this so the driver's choice survives a new sync.
     */
    public void setLocationUpdatesActive(boolean locationUpdatesActive) {
        this.locationUpdatesActive = locationUpdatesActive;
    }

    /**
     * Minutes between two location updates.
     */
    public Integer getLocationUpdatesInterval() {
        return locationUpdatesInterval;
    }

    public Date getLocationUpdatedAt() {
        return locationUpdatedAt;
    }

    public void setLocationUpdatedAt(Date locationUpdatedAt) {
        this.locationUpdatedAt = locationUpdatedAt;
    }

    public String getLocationUpdatesDisplayName() {
        return locationUpdatesDisplayName;
    }
}
