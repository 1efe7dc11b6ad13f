/*
 * Holds one stop of a load as a mutable bean that crosses Parcels as JSON through JsonParcelable
 * and its creator. Most fields are plain properties. The fields without setters, such as
 * completed, preventNavigation or recommendations, are filled only when a stop is read back from
 * JSON. setLocation remembers the position a stop had before its first move, and the
 * recommendation getters decide whether the list and the prompt for its first entry are shown.
 */
package com.tordevio.sdk.loads;

import com.tordevio.app.search.Poi;
import com.tordevio.sdk.util.JsonParcelable;

import java.util.List;

/**
 * A stop of a load: where it is, who is there and what the trip planner may do with it. It
 * travels in a Parcel as its JSON.
 */
public class Stop extends JsonParcelable {
    /**
     * Boxed, so a stop can carry no number at all, while the primitive flags below default to
     * false.
     */
    private Long internalStopNumber;
    private Long stopNumber;
    private String name;
    private String address;
    private String city;
    private String state;
    private String postalCode;
    private Coordinate location;
    /**
     * Written only by setLocation, never directly; it stays null until a stop that already had a
     * location is moved.
     */
    private Coordinate originalLocation;
    private boolean userStop;
    private boolean via;
    private boolean completed;
    private boolean preventNavigation;
    private boolean preventLocationChanges;
    private boolean showRecommendationPrompt;
    /**
     * Boxed, so null stands for no choice given, apart from true or false.
     */
    private Boolean avoidDifficultManeuversInInitialRouting;
    private Load.Truck truck;
    private Load.RouteOptions routeOptions;
    private List<Recommendation> recommendations;
    private Poi poiDetails;
    private String creatorUuid;
    private List<WorkflowAction> workflowActions;
    /**
     * Marked transient, so serializers that honour the keyword leave it out; it is local state
     * changed only through setExpanded.
     */
    private transient boolean expanded;
    private boolean showWeather;

    /**
     * Something the driver reports at the stop, such as arrival, through a form.
     */
    public static class WorkflowAction {
        public String code;
        public String label;
        public String formCode;
    }

    public Stop() {
    }

    public Long getInternalStopNumber() {
        return internalStopNumber;
    }

    public void setInternalStopNumber(Long internalStopNumber) {
        this.internalStopNumber = internalStopNumber;
    }

    public Long getStopNumber() {
        return stopNumber;
    }

    public void setStopNumber(Long stopNumber) {
        this.stopNumber = stopNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public Coordinate getLocation() {
        return location;
    }

    /**
     * The first move keeps the location the stop came with as its original one.
     */
    public void setLocation(Coordinate location) {
        // Example: a stop read with location A, then moved to B and then to C, keeps A as its
        // original. If it started with no location, the move to B records nothing and the later
        // move to C records B.
        if (originalLocation == null && this.location != null) {
            originalLocation = this.location;
        }
        this.location = location;
    }

    public Coordinate getOriginalLocation() {
        return originalLocation;
    }

    public boolean hasLatLng() {
        return location != null;
    }

    public boolean isUserStop() {
        return userStop;
    }

    public void setUserStop(boolean userStop) {
        this.userStop = userStop;
    }

    public boolean isVia() {
        return via;
    }

    public void setVia(boolean via) {
        this.via = via;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean getPreventNavigation() {
        return preventNavigation;
    }

    public boolean getPreventLocationChanges() {
        return preventLocationChanges;
    }

    public boolean showRecommendations() {
        // False for a null list as well as for an empty one.
        return recommendations != null && !recommendations.isEmpty();
    }

    /**
     * The prompt shows while the first recommendation is neither ignored nor prompted off.
     */
    public boolean showRecommendationPrompt() {
        // showRecommendations() is evaluated before get(0), so a null or empty list returns false
        // instead of throwing. Marking the first entry ignored through setIgnored turns the prompt
        // off.
        return showRecommendationPrompt && showRecommendations() && !recommendations.get(0).isIgnored();
    }

    public Boolean getAvoidDifficultManeuversInInitialRouting() {
        return avoidDifficultManeuversInInitialRouting;
    }

    public Load.Truck getTruck() {
        return truck;
    }

    public Load.RouteOptions getRouteOptions() {
        return routeOptions;
    }

    public List<Recommendation> getRecommendations() {
        // Returns the held list itself, so setIgnored on an entry changes what
        // showRecommendationPrompt reports.
        return recommendations;
    }

    /**
     * The POI the stop was added from, or null.
     */
    public Poi getPoiDetails() {
        return poiDetails;
    }

    public void setPoiDetails(Poi poiDetails) {
        this.poiDetails = poiDetails;
    }

    public String getCreatorUuid() {
        return creatorUuid;
    }

    public void setCreatorUuid(String creatorUuid) {
        this.creatorUuid = creatorUuid;
    }

    public List<WorkflowAction> getWorkflowActions() {
        return workflowActions;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isShowWeather() {
        return showWeather;
    }

    public void setShowWeather(boolean showWeather) {
        this.showWeather = showWeather;
    }

    /**
     * Rebuilds stops from a Parcel through JsonParcelable; Stop[]::new lets it create the typed
     * arrays Parcel asks for.
     */
    public static final Creator<Stop> CREATOR = JsonParcelable.creator(Stop.class, Stop[]::new);
}
