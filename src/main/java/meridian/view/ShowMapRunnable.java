/*
 * Shows the map controls and starts the map view, only when the map view allows controls;
 * otherwise it does nothing.
 */
package meridian.view;

final class ShowMapRunnable implements Runnable {
    private final SVGMapView mapView;
    ShowMapRunnable(final SVGMapView mapView){
        this.mapView = mapView;
    }

    @Override
    public final void run() {
        if(mapView.controlsAllowed) {
            mapView.mapControls.setVisible(true);
            mapView.mapView.start();
        }
    }
}
