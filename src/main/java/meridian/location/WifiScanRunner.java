/*
 * Posted by scheduleScanLoop; when run, it asks the provider for another scan.
 */
package meridian.location;

final class WifiScanRunner implements Runnable {
	final WifiLocationProvider provider;
	WifiScanRunner(WifiLocationProvider provider)
	{
		this.provider = provider;
	}
	@Override
	public final void run()
	{
		provider.requestScan();
	}
}
