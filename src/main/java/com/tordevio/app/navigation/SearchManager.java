package com.tordevio.app.navigation;

/**
 * Shared by the trip planner; it holds nothing yet.
 */
public class SearchManager {
}
