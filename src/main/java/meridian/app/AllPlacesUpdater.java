/*
 * Holds an activity and a place list from construction and, when run, passes that list to the
 * activity's showPlaces.
 */
package meridian.app;

import java.util.List;

/**
 * Shows the given places in the activity
 */
final class AllPlacesUpdater implements Runnable
{
    @Override
    public void run()
    {
        activity.showPlaces(places);
    }

    AllPlacesUpdater(final AllPlacesActivity activity, final List places)
    {
        this.activity = activity;
        this.places = places;
    }

    final AllPlacesActivity activity;
    final List places;
}
