/*
 * Draws a route step over the map in map coordinates: each alternate segment as a neutral line
 * over a wider halo, then the step's own points as an accented line with an arrowhead at its last
 * point. The paints are static, created on the first drawOverlay call and shared by all later
 * calls, and their stroke widths are reset on every call from the current scale, so lines keep one
 * on-screen width at any zoom. Each piece is tested against the visible extents before drawing.
 * drawPolyline reuses one static Path, so calls must not overlap.
 */
package meridian.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

import meridian.routing.RoutePoint;
import meridian.routing.RouteStep;
import meridian.util.CollectionUtils;

final class MapOverlayRenderer {

    /**
     * All three are created together on the first drawOverlay call; only their stroke widths
     * change afterwards.
     */
    static Paint neutralPaint;
    static Paint highlightPaint;
    static Paint outlinePaint;
    /**
     * Read only when the paints are first created, so changing a color later leaves existing
     * paints as they are.
     */
    static int neutralColor = Color.parseColor("#aaaaaa");
    static int accentColor = Color.parseColor("#0084ff");
    static int haloColor = Color.parseColor("#7fffffff");

    /**
     * When non-null, drawOverlay frames this rectangle in gray after drawing the route.
     */
    static RectF outlineRect;

    private static void drawArrowHead(Canvas canvas, List<RoutePoint> segment, float scale, Paint basePaint, RectF extentsInView) {
        // Dividing by scale keeps the head the same size on screen; at scale 2 it is 4.5 units
        // long and 2.5 units wide on each side.
        final float HEAD_HEIGHT = 9.0f / scale;
        final float HEAD_WIDTH = 5.0f / scale;
        if (segment.size() < 2) {
            return;
        }
        basePaint.setStrokeCap(Paint.Cap.BUTT);
        basePaint.setStrokeJoin(Paint.Join.MITER);

        RoutePoint lastPoint = (RoutePoint) CollectionUtils.last(segment);
        RoutePoint prevPoint = segment.get(segment.size() - 2);

        // Adding PI reverses the last segment's direction, so this angle points from the tip back
        // toward the previous point.
        float directionToTip = (float) (Math.PI + (float) Math.atan2(lastPoint.y - prevPoint.y, lastPoint.x - prevPoint.x));
        float perpendicular = (float) (directionToTip + Math.PI / 2.0);
        // Base center, HEAD_HEIGHT back from the tip along the line. For prev (0,0) and last
        // (10,0) at scale 1 the angle is PI, so the base center is (1,0).
        float lowerIntersect = lastPoint.x + (HEAD_HEIGHT * (float) Math.cos(directionToTip));
        float lowerIntersectY = lastPoint.y + (HEAD_HEIGHT * (float) Math.sin(directionToTip));
        // The base corners sit HEAD_WIDTH either side of the base center along the perpendicular;
        // in the example they are (1,-5) and (1,5), giving the triangle (1,-5), (10,0), (1,5).
        float lowerRight = lowerIntersect + ((float) Math.cos(perpendicular) * HEAD_WIDTH);
        float lowerRightY = lowerIntersectY + ((float) Math.sin(perpendicular) * HEAD_WIDTH);
        float lowerLeft = lowerIntersect - ((float) Math.cos(perpendicular) * HEAD_WIDTH);
        float lowerLeftY = lowerIntersectY - ((float) Math.sin(perpendicular) * HEAD_WIDTH);

        Path triangle;
        {
            triangle = new Path();
            //gotta order these laterally for the convex hull drawing to work. Easiest way is to build them manually and order them as we want.
            triangle.moveTo(lowerRight, lowerRightY);
            triangle.lineTo(lastPoint.x, lastPoint.y);
            triangle.lineTo(lowerLeft, lowerLeftY);
            triangle.close();
        }

        /* Only draw if the viewport intersects this path. */
        RectF bounds = new RectF();
        triangle.computeBounds(bounds, false);
        // The head is drawn only when its bounding box meets the visible extents.
        if(RectF.intersects(extentsInView, bounds)){
            canvas.drawPath(triangle, basePaint);
        }
    }

    /**
     * Reused by every drawPolyline call so that no Path is allocated per draw; it is rewound
     * before each use.
     */
    private static final Path sharedPath = new Path();

    /**
     * Strokes a line of points, skipping segments outside the viewport.
     */
    private static void drawPolyline(Canvas canvas, List<RoutePoint> points, Paint basePaint, RectF extentsInView) {
        // rewind clears the previous call's line while keeping its storage.
        sharedPath.rewind();
        basePaint.setStrokeCap(Paint.Cap.ROUND); //have to re-set this because it gets set to BUTT when arrowheads are drawn.
        basePaint.setStrokeJoin(Paint.Join.ROUND);
        // Lines are stroked only, whatever style the paint was created with.
        basePaint.setStyle(Paint.Style.STROKE);
        RoutePoint prev = null;
        for(RoutePoint r: points){
            // A point is joined to the previous one only if that segment's bounding box meets the
            // viewport; otherwise it starts a new subpath. For A, B, C with AB off screen, this
            // gives moveTo A, moveTo B, lineTo C.
            if(prev != null && extentsInView.intersects(Math.min(prev.x, r.x), Math.min(prev.y, r.y), Math.max(prev.x, r.x), Math.max(prev.y, r.y))){
                sharedPath.lineTo(r.x, r.y);
            } else {
                sharedPath.moveTo(r.x, r.y);
            }
            prev = r;
        }
        canvas.drawPath(sharedPath, basePaint);
    }

    static void drawOverlay(final RouteStep step, final Canvas canvas, final float scale, final RectF extentsInView) {
        // Checking one paint is enough, because all three are created in this block.
        if(outlinePaint == null){
            outlinePaint = new Paint();
            outlinePaint.setColor(haloColor);
            outlinePaint.setAntiAlias(true);
            outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);

            neutralPaint = new Paint();
            neutralPaint.setColor(neutralColor);
            neutralPaint.setAntiAlias(true);
            neutralPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            highlightPaint = new Paint();
            highlightPaint.setColor(accentColor);
            highlightPaint.setAntiAlias(true);
            highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        // At scale 1 the line is 8 units wide and the halo 11.3, so 1.65 units of halo show on
        // each side; at scale 2 both widths halve in map units.
        final float OVERLAY_WIDTH = 8.0f / scale;
        final float OUTLINE_WIDTH = 11.3f / scale;
        outlinePaint.setStrokeWidth(OUTLINE_WIDTH);
        neutralPaint.setStrokeWidth(OVERLAY_WIDTH);
        highlightPaint.setStrokeWidth(OVERLAY_WIDTH);

        List<RoutePoint> directPoints = step.getPoints();
        final List<List<RoutePoint>> segments = step.getSegments();
        // Alternate segments go first, each as halo then neutral line, so the direct line and
        // arrow are drawn over them.
        for (List<RoutePoint> r : segments) {
            drawPolyline(canvas, r, outlinePaint, extentsInView);
            drawPolyline(canvas, r, neutralPaint, extentsInView);
        }
        // The arrowhead uses the last two direct points, with its halo drawn before its fill;
        // fewer than two points draws no head.
        drawArrowHead(canvas, directPoints, scale, outlinePaint, extentsInView);
        drawArrowHead(canvas, directPoints, scale, highlightPaint, extentsInView);
        // We always make the direct line accented.
        drawPolyline(canvas, directPoints, highlightPaint, extentsInView);

        if(outlineRect != null){
            // A fresh local paint with a fixed 3-unit width that does not scale with zoom; it
            // hides the static field of the same name.
            Paint outlinePaint = new Paint();
            outlinePaint.setStrokeWidth(3.0f);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setColor(android.graphics.Color.GRAY);
            canvas.drawRect(outlineRect, outlinePaint);
        }

    }
}
