package com.tordevio.app.drivewyze.event;

/**
 * Asks the dashboard to read its alert cards again.
 */
public class RefreshDashboardEvent {
}
