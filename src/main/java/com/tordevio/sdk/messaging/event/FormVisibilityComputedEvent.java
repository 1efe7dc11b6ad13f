/*
 * Posted by FormFragment after each visibility pass; it carries no data.
 */
package com.tordevio.sdk.messaging.event;

public class FormVisibilityComputedEvent {
}
