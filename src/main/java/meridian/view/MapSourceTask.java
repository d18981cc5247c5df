package meridian.view;

import meridian.app2.MapData;

/**
 * Task used to set a map source on the {@link MapView}.
 * 
 */
final class MapSourceTask implements Runnable {

    /**
     * The map view to set the map source on.
     */
    final MapView mapView;
    
    /**
     * The map to set on the view.
     */
    final MapData mapSource;

    /**
     * Initializes a new {@link MapSourceTask} with the map view and map source.
     * 
     * @param mapView The map view to set the source on.
     * @param mapSource The map to set onto the view.
     */
    MapSourceTask(MapView mapView, MapData mapSource) {
        this.mapView = mapView;
        this.mapSource = mapSource;
    }

    @Override
    public final void run() {
        // Passes false, giving a different path from a direct showMap call with true; the map
        // captured at construction is used even if newer ones were queued.
        mapView.showMap(this.mapSource, false);
    }

}
