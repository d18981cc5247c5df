/* Stand-in for the old Google Maps add-on (com.google.android.maps): a point in microdegrees. */
package com.google.android.maps;

public class GeoPoint {
    private final int latE6, lonE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        latE6 = latitudeE6;
        lonE6 = longitudeE6;
    }

    public int getLatitudeE6() { return latE6; }

    public int getLongitudeE6() { return lonE6; }

    @Override
    public boolean equals(Object o) {
        return o instanceof GeoPoint && ((GeoPoint) o).latE6 == latE6 && ((GeoPoint) o).lonE6 == lonE6;
    }

    @Override
    public int hashCode() { return latE6 * 31 + lonE6; }

    @Override
    public String toString() { return latE6 + "," + lonE6; }
}
