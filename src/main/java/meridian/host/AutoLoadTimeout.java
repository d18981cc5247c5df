/*
 * Runs when the auto-load delay expires: it logs that auto load gave up and opens the HostActivity
 * panel.
 */
package meridian.host;

import meridian.util.Analytics;

final class AutoLoadTimeout implements Runnable {
	
	final HostActivity host;

	AutoLoadTimeout(HostActivity host) {
		this.host = host;
	}

	@Override
	public void run() {
		Analytics.trackEvent("Application", "Gave up Auto Load", null);
		host.openPanel();
	}
}
