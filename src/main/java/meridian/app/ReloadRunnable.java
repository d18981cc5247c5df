package meridian.app;

/**
 * Reapplies the host's style once its layout has been measured.
 */
final class ReloadRunnable implements Runnable
{
    @Override
    public void run()
    {
        // Cleared before applying, so the style is applied once per queued action and not again on
        // every layout pass its own changes cause; applyStyle queues a new one while unmeasured.
        host.layoutAction = null;
        host.applyStyle();
    }

    ReloadRunnable(HomeFragment2 host)
    {
        this.host = host;
    }

    final HomeFragment2 host;
}
