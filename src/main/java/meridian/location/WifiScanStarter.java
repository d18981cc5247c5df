/*
 * When run, starts a new lookup and scan through the provider's startScan().
 */
package meridian.location;

final class WifiScanStarter implements Runnable {
	final WifiLocationProvider provider;
	WifiScanStarter(WifiLocationProvider provider)
	{
		this.provider = provider;
	}
	@Override
	public final void run()
	{
		this.provider.startScan();
	}
}
