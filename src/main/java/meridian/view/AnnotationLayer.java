/*
 * Places each child view so that its anchor point sits on its map position. The child's map
 * coordinates plus the map view's padding are mapped to screen by the zoom view, then through the
 * scalable container's matrix, and the child's center offset is subtracted. Every child must
 * implement Positioned, and all children share the static MapView.tempPoint buffer in turn.
 */
package meridian.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import meridian.app2.Positioned;

/**
 * Lays out annotation views over a map at their map positions.
 * 
 */
final class AnnotationLayer extends ViewGroup {

	final MapView mapView;

	public AnnotationLayer(MapView mapView, Context context) {
		super(context);

		this.mapView = mapView;
	}

	@SuppressLint("NewApi")
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		if (ZoomScrollView.debug) {
			System.out.println("ANNOTATIONS LAYOUT AT WIDTH " + (r - l));
		}
		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// The cast throws ClassCastException if a child that is not Positioned is added to
			// this layer.
			Positioned annotation = (Positioned) child;

			MapView.tempPoint[0] = annotation.getX() + mapView.padding;
			MapView.tempPoint[1] = annotation.getY() + mapView.padding;

			mapView.zoomView.mapPointsToScreen(MapView.tempPoint);

			float[] point = MapView.tempPoint;

			mapView.scalableContainer.getMatrix().mapPoints(point);

			int childX = (int) (point[0] - annotation.getCenterX());
			int childY = (int) (point[1] - annotation.getCenterY());

			ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
			// The size comes from the layout params rather than from measurement, so each child
			// needs explicit pixel width and height params.
			child.layout(childX, childY, childX + layoutParams.width, childY + layoutParams.height);
		}

		if (ZoomScrollView.debug) {
			System.out.println("ANNOTATIONS LAYOUT COMPLETE FOR " + (r - l));
		}

	}
}
