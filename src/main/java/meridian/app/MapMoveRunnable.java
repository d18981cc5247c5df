/*
 * Posted by FeaturedMapView after the map moves. It loads places using the activity held by the
 * map view, not its own activity field.
 */
package meridian.app;

final class MapMoveRunnable implements Runnable
{
    @Override
    public void run()
    {
        FeaturedPlacesActivity.loadVisiblePlaces(mapView.activity);
    }

    MapMoveRunnable(FeaturedMapView mapView, FeaturedPlacesActivity activity)
    {
        this.mapView = mapView;
        this.activity = activity;
    }

    final FeaturedMapView mapView;
    final FeaturedPlacesActivity activity;
}
