package meridian.view;

import android.os.AsyncTask;

/**
 * Once the (empty) background step ends, runs the pending action once, notifies load start, and
 * refreshes overlays on the main thread.
 */
final class LoadMapTask extends AsyncTask<Object, Void, Void> {
    final SVGMapView mapView;
    LoadMapTask(final SVGMapView mapView){
        super();
        this.mapView = mapView;
    }

    @Override
    protected final Void doInBackground(final Object... params) {
        return null;
    }

    @Override
    protected final void onPostExecute(final Void result) {
        if(mapView.pendingAction != null){
            mapView.pendingAction.run();
            // Cleared after running so the action runs only once.
            mapView.pendingAction = null;
        }

        if(mapView.mapViewListener != null){
            mapView.mapViewListener.onLoadStarted();
        }
        //Set up overlays
        mapView.refreshOverlays();

        //remove loading indicator
        if (mapView.progressDialog != null) {
            mapView.progressDialog.dismiss();
            mapView.progressDialog = null;
            // The completion runnable is posted only if a progress dialog was showing.
            mapView.post(new LoadMapCompleteRunnable(this));
        }
    }

}
