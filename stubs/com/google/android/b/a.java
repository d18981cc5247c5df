/*
 * Stand-in for the GCM client library's base intent service (obfuscated com.google.android.b.a,
 * = GCMBaseIntentService): turns the REGISTRATION and RECEIVE intents into the a(...) callbacks.
 */
package com.google.android.b;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class a extends IntentService {

    public a() { super("GCMIntentService"); }

    /** Unregistered. */
    protected abstract void a(Context context);

    /** Registered with the given registration id. */
    protected abstract void a(Context context, String regId);

    /** A push message; its data are the intent's extras. */
    protected abstract void a(Context context, Intent intent);

    /** The sender ids to register for. */
    protected abstract String[] a();

    /** A registration error; nothing to do by default. */
    protected void b(Context context, String errorId) { }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Every error goes straight to b; the GCM library's service first retries
        // SERVICE_NOT_AVAILABLE with backoff.
        if (c.REGISTRATION.equals(intent.getAction())) {
            if (intent.getStringExtra("registration_id") != null) a(this, intent.getStringExtra("registration_id"));
            else if (intent.getStringExtra("unregistered") != null) a(this);
            else b(this, intent.getStringExtra("error"));
        } else if (c.RECEIVE.equals(intent.getAction())) {
            a(this, intent);
        }
    }
}
