/*
 * When run, replaces the activity's map-overlay markers with the stored place list through
 * placeOverlay.setItems.
 */
package meridian.app;

import java.util.List;

final class FeaturedListUpdater implements Runnable
{
    @Override
    public void run()
    {
        activity.placeOverlay.setItems(places);
    }

    FeaturedListUpdater(FeaturedPlacesActivity activity, List places)
    {
        this.activity = activity;
        this.places = places;
    }

    final FeaturedPlacesActivity activity;
    final List places;
}
