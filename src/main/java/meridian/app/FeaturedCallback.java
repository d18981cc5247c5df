package meridian.app;

import meridian.util.LoadListener;

/**
 * Refreshes places once loading finishes; failures are ignored.
 */
final class FeaturedCallback implements LoadListener
{
    @Override
    public void onLoaded()
    {
        FeaturedPlacesActivity.refreshPlaces(activity);
    }

    @Override
    public void onLoadFailed()
    {
    }

    FeaturedCallback(FeaturedPlacesActivity activity)
    {
        this.activity = activity;
    }

    final FeaturedPlacesActivity activity;
}
