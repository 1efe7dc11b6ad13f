/*
 * Carries no data; its type alone asks for a verification.
 */
package com.tordevio.sdk.auth.event;

public class RequestVerifyEvent {
}
