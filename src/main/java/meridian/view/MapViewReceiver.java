package meridian.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that forwards broadcasts to a {@link MapView}.
 * 
 */
final class MapViewReceiver extends BroadcastReceiver {

    /**
     * The containing map view of this receiver.
     */
    final MapView mapView;

    /**
     * Initializes a new receiver using a {@link MapView}.
     * 
     * @param mapView The containing map view of this receiver.
     */
    MapViewReceiver(MapView mapView) {
        super();
        // Holds the view strongly; the view must unregister this receiver to avoid outliving it.
        this.mapView = mapView;
    }

    /**
     * Handles the processing for the receiver.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The intent's action and extras are ignored; every broadcast delivered here triggers the
        // same handling.
        mapView.setLocation(true);
    }

}
