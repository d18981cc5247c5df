/*
 * Closes the LoginActivity it was given whenever a broadcast it is registered for arrives,
 * ignoring the intent's contents.
 */
package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FinishLoginReceiver extends BroadcastReceiver {
    final LoginActivity loginActivity;

    FinishLoginReceiver(final LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        this.loginActivity.finish();
    }
}
