package com.tordevio.sdk.util.res;

/**
 * Shared by the drawer activities; it holds nothing yet.
 */
public class ResourceManager {
}
