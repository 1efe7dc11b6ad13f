package com.tordevio.app.search;

import java.util.List;

/**
 * What the search dialog offers: the load's layers, and the radius to start from.
 */
public class SearchConfig {
    final int mRadius;
    final List<String> mLayers;

    public SearchConfig(int radius, List<String> layers) {
        mRadius = radius;
        mLayers = layers;
    }
}
