/* Stand-in for the old Google Maps add-on (com.google.android.maps): one marker of an ItemizedOverlay. */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * No getSnippet or setMarker here, unlike the add-on's OverlayItem.
 */
public class OverlayItem {
    protected final GeoPoint mPoint;
    protected final String mTitle, mSnippet;
    protected Drawable mMarker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public GeoPoint getPoint() { return mPoint; }

    public String getTitle() { return mTitle; }

    public Drawable getMarker(int state) { return mMarker; }
}
