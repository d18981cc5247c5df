package meridian.app;

/**
 * Reloads the host's data, then reapplies its style.
 */
final class ReloadRunnable implements Runnable
{
    @Override
    public void run()
    {
        HomeFragment2.reloadData(host);
        host.applyStyle();
    }

    ReloadRunnable(HomeFragment2 host)
    {
        this.host = host;
    }

    final HomeFragment2 host;
}
