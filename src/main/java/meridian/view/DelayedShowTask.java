package meridian.view;

import android.view.View;

/**
 * Task that shows the placemark layer of a {@link MapView} and refreshes its
 * zoom state.
 * 
 */
final class DelayedShowTask implements Runnable {

    /**
     * The map view to show content on.
     */
    final MapView mapView;

    /**
     * Initializes a new {@link DelayedShowTask} with the {@link MapView} to
     * act on.
     * 
     * @param mapView The map view to show content on.
     */
    DelayedShowTask(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public final void run() {
        // Runs on whatever thread posts it; it touches views, so it belongs on the UI thread.
        mapView.placemarkLayer.setVisibility(View.VISIBLE);
        mapView.refreshZoomState();
        // The message is refreshed after the zoom state so it reflects the updated state.
        mapView.updateZoomControlsMessage();
    }

}
