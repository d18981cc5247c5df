package meridian.view;

import meridian.routing.RouteStep;

/**
 * Task used to set a step source to the {@link MapView}.
 * 
 */
final class StepSourceTask implements Runnable {

    /**
     * The map view to set the step source on.
     */
    final MapView mapView;

    /**
     * The step source to set on the map view.
     */
    final RouteStep step;

    /**
     * Initialize a new instance of {@link StepSourceTask} with a {@link MapView}
     * and a step from a route.
     * 
     * @param mapView The map view to set the step source on.
     * @param step The step to set on the map view.
     */
    StepSourceTask(MapView mapView, RouteStep step) {
        this.mapView = mapView;
        this.step = step;
    }

    @Override
    public final void run() {
        // Passes false like MapSourceTask; the step is fixed at construction, so a later queued
        // task overrides an earlier one only by running after it.
        mapView.showStep(step, false);
    }

}
