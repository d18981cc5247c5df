/* Stand-in for the old Google Maps add-on (com.google.android.maps): moves and zooms its MapView. */
package com.google.android.maps;

/**
 * No animateTo, zoomIn, zoomOut or scrollBy here, unlike the add-on's MapController.
 */
public class MapController {
    private final MapView view;

    MapController(MapView view) { this.view = view; }

    public void setCenter(GeoPoint point) {
        view.center = point;
        view.requestLayout();
        view.invalidate();
    }

    /** Zoom 1 (whole world) to 21; returns the zoom level set. */
    public int setZoom(int zoom) {
        view.zoom = Math.max(1, Math.min(21, zoom));
        view.requestLayout();
        view.invalidate();
        return view.zoom;
    }
}
