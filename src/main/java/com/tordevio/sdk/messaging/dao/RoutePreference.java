package com.tordevio.sdk.messaging.dao;

/**
 * The driver's decision on a difficult maneuver of a load's route: "avoid" or "ignore", with the
 * maneuver as the analysis found it (JSON).
 */
public class RoutePreference {
    private String loadId;
    private String maneuverId;
    private String analysisResult;
    private String routeDecision;
    private String description;
    private String routeUuid;

    public RoutePreference(String loadId, String maneuverId, String analysisResult, String routeDecision,
                           String description, String routeUuid) {
        this.loadId = loadId;
        this.maneuverId = maneuverId;
        this.analysisResult = analysisResult;
        this.routeDecision = routeDecision;
        this.description = description;
        this.routeUuid = routeUuid;
    }

    public String getLoadId() {
        return loadId;
    }

    public String getRouteDecision() {
        return routeDecision;
    }

    public String getAnalysisResult() {
        return analysisResult;
    }
}
