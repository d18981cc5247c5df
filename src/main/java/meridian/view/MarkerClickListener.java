/*
 * Handles a tap on a marker view. The placemark comes from the view's AnchoredLayoutParams pivot
 * and is first passed to SVGMapView.handlePlacemarkClick. If that returns false and the placemark
 * is the root of its group, the map zooms to the group's bounds when the group is large enough
 * relative to the whole map.
 */
package meridian.view;

import android.view.View;

import meridian.AnchoredLayoutParams;
import meridian.app2.Placemark;
import meridian.app2.PlacemarkGroup;

final class MarkerClickListener implements View.OnClickListener {
    private final SVGMapView mapView;

    MarkerClickListener(final SVGMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public final void onClick(final View v) {
        AnchoredLayoutParams params = (AnchoredLayoutParams) v.getLayoutParams();
        // A view without layout params or a pivot is not a placemark marker, and the tap is
        // ignored.
        if (params != null) {
            if (params.pivot != null) {
                Placemark p = (Placemark) params.pivot;
                if (!SVGMapView.handlePlacemarkClick(mapView, p)) {
                    final double SCALE_THRESHOLD = 0.2;
                    PlacemarkGroup group = mapView.map.rootGroup().findGroup(p);
                    if (group != null && mapView.mapView != null && group.root == p) {
                        // A positive priority is used as the group's cached area; otherwise the
                        // area is computed and stored in priority so later taps reuse it.
                        float area;
                        if (group.priority > 0) {
                            area = group.priority;
                        }else if (group.root != null) {
                            area = group.priority = group.root.area;
                        }else {
                            area = group.priority = group.getBounds().width() * group.getBounds().height();
                        }

                        // The group's area must be at least 20% of the map's; for a 1000 by 800
                        // map the threshold is 160000, so an area of 200000 zooms and one of
                        // 100000 does not.
                        if (area >= mapView.map.svgWidth * mapView.map.svgHeight * SCALE_THRESHOLD){
                            mapView.mapView.zoomToRect(group.getBounds(), mapView.mapView.getCurrentRotation());
                        }
                    }
                }
            }
        }
    }

}
