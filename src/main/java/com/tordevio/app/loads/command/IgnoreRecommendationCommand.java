/*
 * Marks recommendations as ignored, in place on the load's stops. It touches only stops whose
 * public stop number equals the given one and only recommendations with an equal source record.
 */
package com.tordevio.app.loads.command;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Recommendation;
import com.tordevio.sdk.loads.Stop;

/**
 * Marks the stop's recommendation from that source record as ignored.
 */
public class IgnoreRecommendationCommand extends LoadChangeCommand {
    protected String sourceRecord;

    public IgnoreRecommendationCommand(String sourceRecord) {
        this.sourceRecord = sourceRecord;
    }

    @Override
    public String getCommand() {
        return "ignore_recommendation";
    }

    @Override
    public void apply(Load load, Long stopNumber, String uuid) {
        for (Stop stop : load.getSortedStopList()) {
            // A null stopNumber matches no stop, and a stop without recommendations is skipped, so
            // such a change leaves the load as it was.
            if (stopNumber != null && stopNumber.equals(stop.getStopNumber()) && stop.getRecommendations() != null) {
                for (Recommendation recommendation : stop.getRecommendations()) {
                    // Every matching recommendation is marked, not just the first one.
                    if (sourceRecord != null && sourceRecord.equals(recommendation.getSourceRecord())) {
                        recommendation.setIgnored(true);
                    }
                }
            }
        }
    }
}
