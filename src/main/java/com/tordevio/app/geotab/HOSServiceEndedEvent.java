/*
 * An empty event type that carries no data; receivers react only to its posting.
 */
package com.tordevio.app.geotab;

public class HOSServiceEndedEvent {
}
