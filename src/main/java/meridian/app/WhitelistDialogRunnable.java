/*
 * Builds and shows the whitelist code prompt when run: it inflates the prompt layout with the
 * activity's context, sets the title, and adds Submit and Cancel buttons whose listeners receive
 * this runnable.
 */
package meridian.app;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

final class WhitelistDialogRunnable implements Runnable {
	final MeridianActivity activity;

	WhitelistDialogRunnable(final MeridianActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		final LayoutInflater layoutInflater = LayoutInflater.from(this.activity.context);
		// The same inflated view goes to SubmitClickListener, which reads the typed id from it
		// when Submit is pressed.
		final View codePromptView = layoutInflater.inflate(R.layout.whitelist_prompt, null);
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity.context);
		alertDialogBuilder.setTitle(R.string.whitelist_code_prompt);
		alertDialogBuilder.setView(codePromptView);
		alertDialogBuilder.setPositiveButton("Submit", new SubmitClickListener(this, codePromptView)).setNegativeButton("Cancel", new CancelClickListener(this));
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
