/*
 * Draws a route step onto a canvas in layers. Alternative paths come first as grey lines over a
 * white halo, then the main path as a blue line with an arrowhead at its end, then an optional
 * grey rectangle. The paints are static, created on the first drawStep and shared by every caller,
 * and targetRect is static state set by MapImageView.setTargetRect.
 */
package meridian.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import java.util.List;
import meridian.routing.RoutePoint;
import meridian.routing.RouteStep;
import meridian.util.CollectionUtils;

final class RouteRenderer {

	/**
	 * When this is non-null, it is outlined on every step drawn, for all callers.
	 */
	static RectF targetRect;

	static int GREY_COLOR = Color.parseColor("#aaaaaa");
	static int BLUE_COLOR = Color.parseColor("#0084ff");
	static int HALO_COLOR = Color.parseColor("#7fffffff");

	static Paint haloPaint;
	static Paint greyPaint;
	static Paint routePaint;

	private static void drawPolyline(Canvas canvas, List<RoutePoint> points,
			Paint paint) {
		// Caps and joins are set on every call because drawArrowHead switches the same shared
		// paints to butt caps and miter joins.
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		RoutePoint last = null;
		// Each point is joined to the one before it, so a list with fewer than two points draws
		// nothing.
		for (RoutePoint point : points) {
			if (last != null) {
				canvas.drawLine(last.x, last.y, point.x, point.y, paint);
			}
			last = point;
		}
	}

	static void drawStep(RouteStep step, Canvas canvas) {
		// Checking haloPaint alone covers all three paints, since they are always created
		// together.
		if (haloPaint == null) {
			haloPaint = new Paint();
			haloPaint.setColor(HALO_COLOR);
			haloPaint.setStrokeWidth(11.3f);
			haloPaint.setAntiAlias(true);
			haloPaint.setStyle(Paint.Style.FILL_AND_STROKE);

			greyPaint = new Paint();
			greyPaint.setColor(GREY_COLOR);
			greyPaint.setStrokeWidth(8f);
			greyPaint.setAntiAlias(true);
			greyPaint.setStyle(Paint.Style.FILL_AND_STROKE);

			routePaint = new Paint();
			routePaint.setColor(BLUE_COLOR);
			routePaint.setStrokeWidth(8f);
			routePaint.setAntiAlias(true);
			routePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		}

		List<RoutePoint> mainPoly = step.getPath();
		List<List<RoutePoint>> polys = step.getOtherPaths();
		for (List<RoutePoint> poly : polys) {
			// The halo is 11.3 wide against 8 for the line, leaving a white rim of about 1.65
			// pixels on each side.
			drawPolyline(canvas, poly, haloPaint);
			drawPolyline(canvas, poly, greyPaint);
		}

		// Both arrowheads go down before the main line, and the halo one goes first so the blue
		// fill covers it.
		drawArrowHead(canvas, mainPoly, haloPaint);
		drawArrowHead(canvas, mainPoly, routePaint);
		drawPolyline(canvas, mainPoly, routePaint);

		if (targetRect != null) {
			// A new paint is made on every call.
			Paint p = new Paint();
			p.setStrokeWidth(3f);
			p.setStyle(Paint.Style.STROKE);
			p.setColor(Color.GRAY);
			canvas.drawRect(targetRect, p);
		}
	}

	private static void drawArrowHead(Canvas canvas, List<RoutePoint> route,
			Paint fillPaint) {
		if (route.size() < 2) {
			return;
		}

		// Butt caps and miter joins give the triangle pointed corners.
		fillPaint.setStrokeCap(Paint.Cap.BUTT);
		fillPaint.setStrokeJoin(Paint.Join.MITER);

		RoutePoint last = (RoutePoint) CollectionUtils.last(route);
		RoutePoint secondToLast = route.get(route.size() - 2);

		PointF p1 = secondToLast.toPointF();
		PointF p2 = last.toPointF();

		// Adding π reverses the heading of the last segment, so the angle points back from the
		// tip.
		float angle = (float) ((float) Math.atan2(p2.y - p1.y, p2.x - p1.x) + Math.PI);

		float tip_x = p2.x;
		float tip_y = p2.y;

		// For example, points (0,0) then (10,0) give an angle of π, a back point of (1,0) and
		// corners (1,-5) and (1,5): a triangle 9 long and 10 wide with its tip at (10,0).
		float back_x = (float) (tip_x + 9 * Math.cos(angle));
		float back_y = (float) (tip_y + 9 * Math.sin(angle));

		float side_angle = (float) (angle + Math.PI / 2);

		float p3_x = (float) (back_x + 5 * Math.cos(side_angle));
		float p3_y = (float) (back_y + 5 * Math.sin(side_angle));

		float p4_x = (float) (back_x - 5 * Math.cos(side_angle));
		float p4_y = (float) (back_y - 5 * Math.sin(side_angle));

		// The triangle is closed, and with the FILL_AND_STROKE style it is both filled and
		// outlined.
		Path path = new Path();
		path.moveTo(p3_x, p3_y);
		path.lineTo(tip_x, tip_y);
		path.lineTo(p4_x, p4_y);
		path.close();

		canvas.drawPath(path, fillPaint);
	}
}
