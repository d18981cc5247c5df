/*
 * On each Wi-Fi scan-results broadcast, marks the provider's scan finished and schedules its next
 * scan through scheduleScanLoop.
 */
package meridian.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScanResultsReceiver extends BroadcastReceiver {
	final WifiLocationProvider provider;
	ScanResultsReceiver(WifiLocationProvider wifiLocationProvider) {
		provider = wifiLocationProvider;
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
		provider.scanning = false;
		provider.scheduleScanLoop();
	}
}
