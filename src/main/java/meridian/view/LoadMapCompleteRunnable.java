/*
 * LoadMapTask posts this after dismissing its loading dialog; it shows the map controls and starts
 * the map view only when controls are allowed.
 */
package meridian.view;

final class LoadMapCompleteRunnable implements Runnable{
    private final LoadMapTask task;

    LoadMapCompleteRunnable(final LoadMapTask task){
        this.task = task;
    }

    @Override
    public final void run() {
        if(task.mapView.controlsAllowed) {
            task.mapView.mapControls.setVisible(true);
            task.mapView.mapView.start();
        }
    }
}
