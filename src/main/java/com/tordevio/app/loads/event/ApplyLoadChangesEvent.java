/*
 * An event without data, posted to ask for load changes to be applied.
 */
package com.tordevio.app.loads.event;

public class ApplyLoadChangesEvent {
}
