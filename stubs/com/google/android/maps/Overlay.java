/* Stand-in for the old Google Maps add-on (com.google.android.maps): something drawn over a MapView. */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) { }

    public boolean onTap(GeoPoint p, MapView mapView) { return false; }
}
