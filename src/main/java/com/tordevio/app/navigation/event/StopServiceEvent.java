/*
 * An event with no data of its own, so only its type tells it apart.
 */
package com.tordevio.app.navigation.event;

public class StopServiceEvent {
}
