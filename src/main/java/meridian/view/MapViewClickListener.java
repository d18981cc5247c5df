/*
 * Click listener that asks the map view's callbacks to show the placemark list, and does nothing
 * when no callbacks are set.
 */
package meridian.view;

import android.view.View;

final class MapViewClickListener implements View.OnClickListener {

  final MapView mapView;

  MapViewClickListener(MapView mapView) {
    this.mapView = mapView;
  }

  @Override
  public final void onClick(View v) {
    // This local variable holds the callbacks, not the view.
    MapCallbacks mapView = this.mapView.mapViewListener;
    if (mapView != null) {
      mapView.showPlacemarkList();
    }
  }
}
