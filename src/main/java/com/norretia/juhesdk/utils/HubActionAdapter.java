package com.norretia.juhesdk.utils;

/**
 * An action that the splash hands to channel 19's Api.unregister when it is destroyed.
 */
public class HubActionAdapter {
}
