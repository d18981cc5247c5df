package meridian.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast it receives re-places the location marker; the intent's contents are not read.
 */
final class MapRefreshReceiver extends BroadcastReceiver {
    private final SVGMapView mapView;
    MapRefreshReceiver(final SVGMapView mapView){
        this.mapView = mapView;
    }
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        mapView.setLocation(true);
    }
}
