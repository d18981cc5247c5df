/*
 * Broadcast receiver that finishes the activity it was built with whenever a broadcast it is
 * registered for arrives; the intent's contents are not read.
 */
package meridian.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FinishActivityReceiver extends BroadcastReceiver {
	final android.app.Activity activity;

	FinishActivityReceiver(final android.app.Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		this.activity.finish();
	}
}
