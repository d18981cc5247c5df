/*
 * Shared by many views: takes the placemark from the tapped view itself when it is a
 * PlacemarkMarkerView and passes it to SVGMapView.handlePlacemarkClick; other views are ignored.
 */
package meridian.view;

import android.view.View;

final class PlacemarkViewClickListener implements View.OnClickListener {
    private final SVGMapView mapView;

    PlacemarkViewClickListener(final SVGMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public final void onClick(final View v) {
        if (v instanceof PlacemarkMarkerView) {
            SVGMapView.handlePlacemarkClick(mapView, ((PlacemarkMarkerView)v).getPlacemark());
        }
    }
}
