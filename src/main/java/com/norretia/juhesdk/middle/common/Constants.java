/*
 * Holds the release and debug server base addresses, each ending in a slash so that paths can be
 * appended directly.
 */
package com.norretia.juhesdk.middle.common;

public class Constants {

    // Placeholders: set these to the SDK's release and debug servers.
    public static final String SERVER_URL = "http://localhost:8080/";
    public static final String DEBUG_SERVER_URL = "http://localhost:8081/";
}
