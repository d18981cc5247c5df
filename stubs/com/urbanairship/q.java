/* Stand-in for Urban Airship's UAirship (obfuscated com.urbanairship.q): take-off and the shared instance. */
package com.urbanairship;

import android.app.Application;

public class q {
    private static q shared = new q(null, null);
    public final Application application;
    public final a_2 options;

    private q(Application application, a_2 options) {
        this.application = application;
        this.options = options;
    }

    /** takeOff */
    public static void a(Application application, a_2 options) { shared = new q(application, options); }

    /** shared instance; not flying before take-off */
    public static q a() { return shared; }

    /** isFlying */
    public boolean i() { return application != null; }
}
