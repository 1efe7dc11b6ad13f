/*
 * Marker event with no fields; only its type carries meaning to receivers.
 */
package com.tordevio.sdk.loads.event;

public class PayrollChangedEvent {
}
