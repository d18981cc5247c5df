/*
 * Stand-in for the GCM client library's registrar (obfuscated com.google.android.b.c, = GCMRegistrar).
 * Nothing is sent anywhere: registering generates an id, keeps it, and delivers it to the app's
 * GCMIntentService as the REGISTRATION intent a real registration would bring.
 */
package com.google.android.b;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class c {
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private c() { }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }

    /** checkDevice: nothing to check in the stand-in. */
    public static void a(Context context) { }

    /** checkManifest: nothing to check in the stand-in. */
    public static void d(Context context) { }

    /** The kept registration id, "" when not registered. */
    public static String c(Context context) { return prefs(context).getString("regId", ""); }

    /** register: a new id for these senders, handed to <package>.GCMIntentService. */
    public static void a(Context context, String... senderIds) {
        String id = "stub-" + String.join("-", senderIds) + "-" + UUID.randomUUID();
        // The id is stored at once; the GCM library stores it only when handling the REGISTRATION
        // intent.
        prefs(context).edit().putString("regId", id).commit();
        context.startService(new Intent(REGISTRATION).putExtra("registration_id", id)
                .setClassName(context, context.getPackageName() + ".GCMIntentService"));
    }
}
