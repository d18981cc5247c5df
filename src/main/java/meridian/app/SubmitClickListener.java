/*
 * Submit handler for the whitelist prompt: it reads the app id typed into the prompt view's app_id
 * field and passes it, with the parent runnable's activity, to
 * MeridianActivity.requestIpWhitelist.
 */
package meridian.app;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

final class SubmitClickListener implements DialogInterface.OnClickListener {
	final WhitelistDialogRunnable parent;
	final View view;

	SubmitClickListener(final WhitelistDialogRunnable parent, final View view) {
		this.parent = parent;
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final TextView appIdEntry = (TextView) this.view.findViewById(R.id.app_id);
		MeridianActivity.requestIpWhitelist(this.parent.activity, appIdEntry.getText().toString());
	}
}
