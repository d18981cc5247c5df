/*
 * A tap asks the map view's listener to show the placemark list; with no listener set, the tap
 * does nothing.
 */
package meridian.view;

import android.view.View;

final class MapClickListener implements View.OnClickListener {
    private final SVGMapView mapView;
    MapClickListener(final SVGMapView mapView){
        this.mapView = mapView;
    }

    @Override
    public final void onClick(final View v) {
        if (mapView.mapViewListener != null) {
            mapView.mapViewListener.showPlacemarkList();
        }
    }

}
