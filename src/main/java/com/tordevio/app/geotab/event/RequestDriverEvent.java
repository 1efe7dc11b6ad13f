/*
 * Empty event that HOSUpdater answers by posting an ActiveDriverEvent with the driver's name.
 */
package com.tordevio.app.geotab.event;

public class RequestDriverEvent {
}
