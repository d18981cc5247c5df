/*
 * Bound to one placemark when created; each tap passes that placemark to
 * SVGMapView.handlePlacemarkClick and ignores its result and the tapped view.
 */
package meridian.view;

import android.view.View;

import meridian.app2.Placemark;

final class PlacemarkClickListener implements View.OnClickListener {
    private final SVGMapView mapView;
    private final Placemark placemark;
    PlacemarkClickListener(final SVGMapView mapView, final Placemark placemark){
        this.mapView = mapView;
        this.placemark = placemark;
    }

    @Override
    public final void onClick(final View v) {
        SVGMapView.handlePlacemarkClick(mapView, placemark);
    }
}
