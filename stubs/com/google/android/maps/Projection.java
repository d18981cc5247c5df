/* Stand-in for the old Google Maps add-on (com.google.android.maps): GeoPoint <-> view pixels. */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}
