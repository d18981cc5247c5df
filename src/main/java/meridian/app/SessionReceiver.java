/*
 * Refreshes the home fragment's inbox badge when a session-update broadcast arrives. It uses the
 * config singleton's organization and does nothing while the config or organization is missing.
 */
package meridian.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import meridian.app2.AppConfig;

final class SessionReceiver extends BroadcastReceiver {
	final HomeFragment2 fragment;
	
	SessionReceiver(HomeFragment2 homeFragment) {
		this.fragment = homeFragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (AppConfig.getInstance() != null
				&& AppConfig.getInstance().organization != null) {
			fragment.updateInbox(AppConfig.getInstance().organization);
		}
	}
}
