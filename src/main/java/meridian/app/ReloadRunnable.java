package meridian.app;

/**
 * Reapplies the host's style once its layout has been measured.
 */
final class ReloadRunnable implements Runnable
{
    @Override
    public void run()
    {
        host.applyStyle();
    }

    ReloadRunnable(HomeFragment2 host)
    {
        this.host = host;
    }

    final HomeFragment2 host;
}
