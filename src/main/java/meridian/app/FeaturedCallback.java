/*
 * Retrying reruns FeaturedPlacesActivity.loadVisiblePlaces for the stored activity, and cancelling
 * does nothing.
 */
package meridian.app;

import meridian.util.LoadListener;

final class FeaturedCallback implements LoadListener
{
    @Override
    public void onRetry()
    {
        FeaturedPlacesActivity.loadVisiblePlaces(activity);
    }

    @Override
    public void onCancel()
    {
    }

    FeaturedCallback(FeaturedPlacesActivity activity)
    {
        this.activity = activity;
    }

    final FeaturedPlacesActivity activity;
}
