/*
 * Posted by scheduleScan, it starts the provider's next Wi-Fi scan when run.
 */
package meridian.location;

final class ScanRunnable implements Runnable {
    final MseProvider provider;

    ScanRunnable(MseProvider mseprovider)
    {
        provider = mseprovider;
    }

    public final void run() {
        provider.scan();
    }
}
