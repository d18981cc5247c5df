/* Stand-in for Urban Airship's location manager (obfuscated com.urbanairship.b.k): enable / foreground flags. */
package com.urbanairship.b;

public final class k {
    public static boolean enabled, foreground;

    private k() { }

    /** enable location */
    public static void a() { enabled = true; }

    /** enable foreground location */
    public static void d() { foreground = true; }

    /** disable foreground location */
    public static void e() { foreground = false; }
}
