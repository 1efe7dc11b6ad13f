/*
 * Empty event that the dashboard posts when its bypass dashboard item is chosen.
 */
package com.tordevio.app.drivewyze.event;

public class DrivewyzeDashboardEvent {
}
