/* Stand-in for Urban Airship's UALocationManager: enable / foreground flags. */
package com.urbanairship.location;

public final class UALocationManager {
    public static boolean enabled, foreground;

    private UALocationManager() { }

    /**
     * In this stub enableLocation only sets a static flag that lasts as long as the process, and
     * nothing asks for location updates, unlike the library, which starts its location service.
     */
    public static void enableLocation() { enabled = true; }

    public static void enableForegroundLocation() { foreground = true; }

    public static void disableForegroundLocation() { foreground = false; }
}
