/*
 * Handles OK on the generic download-error dialog: when the fragment never displayed an app and
 * its activity is an AutoLaunchActivity, that activity removes the app fragment; otherwise nothing
 * happens.
 */
package meridian.host;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import meridian.app.AutoLaunchActivity;

final class AutoLaunchClickListener implements DialogInterface.OnClickListener {
	
	final AppFragment host;

	AutoLaunchClickListener(AppFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (host.appView == null) {
			FragmentActivity activity = host.getActivity();
			if (activity != null && activity instanceof AutoLaunchActivity) {
				((AutoLaunchActivity) activity).removeAppFragment();
			}
		}
	}
}
