/*
 * Dialog button handler for the notification prompt: on accept it asks the held activity to open
 * the notified app, then finishes that activity.
 */
package meridian.app;

import android.content.DialogInterface;

final class AcceptClickListener implements DialogInterface.OnClickListener {
	final NotificationActivity activity;

	AcceptClickListener(final NotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.openNotifiedApp();
		this.activity.finish();
	}
}
