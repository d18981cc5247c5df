/*
 * Pans the map to the step's center, then hands the step to the inner tile view, which draws its
 * route overlay.
 */
package meridian.view;

import meridian.routing.RouteStep;

final class StepRunnable implements Runnable {
    private final SVGMapView mapView;
    private final RouteStep step;
    StepRunnable(final SVGMapView mapView, final RouteStep step){
        this.mapView = mapView;
        this.step = step;
    }

    @Override
    public final void run() {
        mapView.onPan(step.getCenterX(), step.getCenterY());
        mapView.mapView.setStep(step);
    }
}
