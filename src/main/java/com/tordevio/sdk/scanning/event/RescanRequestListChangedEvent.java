/*
 * Posted by RescanManager each time a successful sync stores the fresh request list.
 */
package com.tordevio.sdk.scanning.event;

public class RescanRequestListChangedEvent {
}
