/*
 * Stand-in for the old Google Maps add-on (com.google.android.maps): a map view without tiles. It keeps a
 * centre and a zoom level (Web Mercator, 256 px tiles), draws its overlays, places children by GeoPoint,
 * pans on drag and hands taps to the overlays' onTap, topmost first.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private boolean builtInZoomControls;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    /**
     * The apiKey argument is ignored in this stub; the add-on's MapView needed a valid key to
     * fetch its map tiles.
     */
    public MapView(Context context, String apiKey) {
        super(context);
        setWillNotDraw(false);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int MODE_MAP = 0, MODE_VIEW = 1;
        public static final int TOP_LEFT = 0x33, BOTTOM_CENTER = 0x51, CENTER = 0x11;
        public int mode = MODE_VIEW;
        public GeoPoint point;
        public int x, y, alignment;

        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
            if (point != null) mode = MODE_MAP;
        }

        public LayoutParams(int width, int height, int x, int y, int alignment) {
            this(width, height, null, x, y, alignment);
        }
    }

    public MapController getController() { return controller; }

    public List<Overlay> getOverlays() { return overlays; }

    public GeoPoint getMapCenter() { return center; }

    /**
     * The flag is stored but read nowhere in this stub, so no zoom buttons ever appear; the add-on
     * shows its own zoom controls when this is turned on.
     */
    public void setBuiltInZoomControls(boolean on) { builtInZoomControls = on; }

    private double worldSize() { return 256.0 * (1 << zoom); }

    private double worldX(int lonE6) { return (lonE6 / 1e6 + 180) / 360 * worldSize(); }

    private double worldY(int latE6) {
        double s = Math.sin(Math.toRadians(latE6 / 1e6));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize();
    }

    private int lonE6(double wx) { return (int) Math.round((wx / worldSize() * 360 - 180) * 1e6); }

    private int latE6(double wy) {
        return (int) Math.round(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize())))) * 1e6);
    }

    public Projection getProjection() {
        return new Projection() {
            public Point toPixels(GeoPoint in, Point out) {
                if (out == null) out = new Point();
                out.x = (int) Math.round(worldX(in.getLongitudeE6()) - worldX(center.getLongitudeE6()) + getWidth() / 2.0);
                out.y = (int) Math.round(worldY(in.getLatitudeE6()) - worldY(center.getLatitudeE6()) + getHeight() / 2.0);
                return out;
            }

            public GeoPoint fromPixels(int x, int y) {
                return new GeoPoint(latE6(worldY(center.getLatitudeE6()) + y - getHeight() / 2.0),
                        lonE6(worldX(center.getLongitudeE6()) + x - getWidth() / 2.0));
            }
        };
    }

    public int getLatitudeSpan() {
        return Math.abs(getProjection().fromPixels(0, 0).getLatitudeE6() - getProjection().fromPixels(0, getHeight()).getLatitudeE6());
    }

    public int getLongitudeSpan() {
        return (int) Math.min(360000000L, Math.round(getWidth() / worldSize() * 360e6));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (Overlay o : overlays) o.draw(canvas, this, true);
        for (Overlay o : overlays) o.draw(canvas, this, false);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        measureChildren(widthSpec, heightSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point p = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            LayoutParams mlp = lp instanceof LayoutParams ? (LayoutParams) lp : new LayoutParams(w, h, 0, 0, LayoutParams.TOP_LEFT);
            if (mlp.mode == LayoutParams.MODE_MAP && mlp.point != null) getProjection().toPixels(mlp.point, p);
            else p.set(0, 0);
            int x = p.x + mlp.x, y = p.y + mlp.y;
            if ((mlp.alignment & 0x07) == 0x01) x -= w / 2;
            if ((mlp.alignment & 0x70) == 0x50) y -= h;
            else if ((mlp.alignment & 0x70) == 0x10) y -= h / 2;
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { return p instanceof LayoutParams; }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, LayoutParams.TOP_LEFT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = e.getX();
            downY = lastY = e.getY();
            dragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            dragging |= Math.hypot(e.getX() - downX, e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (dragging) {
                center = getProjection().fromPixels((int) (getWidth() / 2 - (e.getX() - lastX)), (int) (getHeight() / 2 - (e.getY() - lastY)));
                lastX = e.getX();
                lastY = e.getY();
                requestLayout();
                invalidate();
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (!dragging) {
                GeoPoint p = getProjection().fromPixels((int) e.getX(), (int) e.getY());
                for (int i = overlays.size() - 1; i >= 0; i--) if (overlays.get(i).onTap(p, this)) break;
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(e);
    }
}
