/*
 * Decline handler for the notification dialog: it records an analytics event tagged with the
 * configured site's full id, cancels the dialog, then finishes the held activity so the prompt
 * screen closes.
 */
package meridian.app;

import android.content.DialogInterface;

import meridian.app2.AppConfig;
import meridian.util.Analytics;

final class DeclineClickListener implements DialogInterface.OnClickListener {
	final NotificationActivity activity;

	DeclineClickListener(final NotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Analytics.trackEvent("Application", "Declined Notified App", AppConfig.getInstance().site.getFullId());
		dialog.cancel();
		this.activity.finish();
	}
}
