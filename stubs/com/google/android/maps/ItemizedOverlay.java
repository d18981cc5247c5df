/*
 * Stand-in for the old Google Maps add-on (com.google.android.maps): draws its items' markers at their
 * projected points and passes a tap on a marker to onTap(int).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) { this.defaultMarker = defaultMarker; }

    protected static Drawable boundCenterBottom(Drawable d) {
        d.setBounds(-d.getIntrinsicWidth() / 2, -d.getIntrinsicHeight(), d.getIntrinsicWidth() - d.getIntrinsicWidth() / 2, 0);
        return d;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Takes the items from createItem(0..size()-1); to be called after every change. */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) items.add(createItem(i));
    }

    public final Item getItem(int i) { return items.get(i); }

    private Drawable marker(Item item) {
        Drawable d = item.getMarker(0);
        return d != null ? d : defaultMarker;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow pass draws nothing here, whereas the add-on's ItemizedOverlay draws a marker
        // shadow on it.
        if (shadow) return;
        Point p = new Point();
        for (Item item : items) {
            mapView.getProjection().toPixels(item.getPoint(), p);
            Drawable d = marker(item);
            canvas.save();
            canvas.translate(p.x, p.y);
            d.draw(canvas);
            canvas.restore();
        }
    }

    /** The topmost item whose marker holds the tapped point gets onTap(index). */
    @Override
    public boolean onTap(GeoPoint tapped, MapView mapView) {
        Point t = mapView.getProjection().toPixels(tapped, null), p = new Point();
        for (int i = items.size() - 1; i >= 0; i--) {
            mapView.getProjection().toPixels(items.get(i).getPoint(), p);
            Rect r = new Rect(marker(items.get(i)).getBounds());
            r.offset(p.x, p.y);
            if (r.contains(t.x, t.y)) return onTap(i);
        }
        return false;
    }

    protected boolean onTap(int index) { return false; }
}
