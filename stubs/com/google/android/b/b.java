/*
 * Stand-in for the GCM client library's broadcast receiver (= GCMBroadcastReceiver): hands the GCM
 * intents to the app's <package>.GCMIntentService.
 */
package com.google.android.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class b extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // No wake lock is taken, unlike GCMBroadcastReceiver.
        context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".GCMIntentService"));
    }
}
