/*
 * Stand-in for Urban Airship's PushManager (obfuscated com.urbanairship.c.e). Nothing is fetched: starting
 * push on a flying UAirship with a GCM sender gives a generated APID and registration id, kept in its
 * preferences.
 */
package com.urbanairship.c;

import android.content.Context;

import com.urbanairship.UAirship;

import java.util.UUID;

public class e {
    private static e shared;
    private final h prefs;
    private Class receiver;

    private e(h prefs) { this.prefs = prefs; }

    /** shared instance (needs take-off) */
    public static e b() {
        if (shared == null) shared = new e(new h(UAirship.shared().application.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE)));
        return shared;
    }

    /** enablePush */
    public static void c() { b().prefs.b("com.urbanairship.push.PUSH_ENABLED", "true"); }

    /** start push: registers when enabled and not yet registered */
    public void d() {
        if (!"true".equals(prefs.a("com.urbanairship.push.PUSH_ENABLED", null)) || prefs.a("com.urbanairship.push.APID", null) != null) return;
        prefs.b("com.urbanairship.push.APID", UUID.randomUUID().toString());
        String sender = UAirship.shared().options.gcmSender;
        if (sender != null && sender.length() > 0) prefs.b("com.urbanairship.push.GCM_REGISTRATION_ID", "stub-" + sender + "-" + UUID.randomUUID());
    }

    /** GCM registration id, null when not registered */
    public String k() { return prefs.a("com.urbanairship.push.GCM_REGISTRATION_ID", null); }

    /** setIntentReceiver */
    public void a(Class receiver) { this.receiver = receiver; }

    /** preferences */
    public h g() { return prefs; }
}
