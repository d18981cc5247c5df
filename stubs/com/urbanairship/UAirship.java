/* Stand-in for Urban Airship's UAirship: take-off and the shared instance. */
package com.urbanairship;

import android.app.Application;

public class UAirship {
    private static UAirship shared = new UAirship(null, null);
    public final Application application;
    public final AirshipConfigOptions options;

    private UAirship(Application application, AirshipConfigOptions options) {
        this.application = application;
        this.options = options;
    }

    public static void takeOff(Application application, AirshipConfigOptions options) { shared = new UAirship(application, options); }

    /** The shared instance; not flying before take-off. */
    public static UAirship shared() { return shared; }

    public boolean isFlying() { return application != null; }
}
