/*
 * Negative-button handler for the whitelist code prompt built by WhitelistDialogRunnable; clicking
 * it just cancels the dialog.
 */
package meridian.app;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final WhitelistDialogRunnable parent;

	CancelClickListener(final WhitelistDialogRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
