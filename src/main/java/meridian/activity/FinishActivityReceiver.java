/*
 * Broadcast receiver that finishes the activity it was built with on every broadcast it receives.
 */
package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FinishActivityReceiver extends BroadcastReceiver {
	final android.app.Activity activity;
	FinishActivityReceiver(final android.app.Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
