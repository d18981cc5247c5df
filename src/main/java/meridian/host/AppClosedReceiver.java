package meridian.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Removes the fragment when the "meridian.AppClosed" broadcast arrives, but only under the
 * host.isAdded() check.
 */
final class AppClosedReceiver extends BroadcastReceiver {
	
	final AppFragment host;

	AppClosedReceiver(AppFragment host) {
		this.host = host;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (host.isAdded()) {
			host.getFragmentManager().beginTransaction().remove(host).commitAllowingStateLoss();
		}
	}
}
