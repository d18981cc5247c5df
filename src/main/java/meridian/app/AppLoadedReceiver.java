/*
 * Reapplies the current app configuration to the home fragment, forcing a refresh, when a load
 * broadcast arrives. It does this only once the config singleton and its JSON exist.
 */
package meridian.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import meridian.app2.AppConfig;

final class AppLoadedReceiver extends BroadcastReceiver {
	final HomeFragment2 fragment;
	
	AppLoadedReceiver(HomeFragment2 homeFragment) {
		this.fragment = homeFragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (AppConfig.getInstance() != null
				&& AppConfig.getInstance().json != null) {
			fragment.applyConfig(AppConfig.getInstance(), true);
		}
	}
}
