/*
 * Animates a ZoomScrollView's zoom and scroll linearly between start and end values.
 */
package meridian.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class ZoomAnimation extends Animation
{
	ZoomAnimation(ZoomScrollView zoomView)
	{
		this.owner = zoomView;
	}

	final ZoomScrollView owner;
	float startZoom, endZoom;
	float startScrollX, endScrollX;
	float startScrollY, endScrollY;

	@Override protected final void applyTransformation(float ip, Transformation t)
	{
		float zoomLevel = startZoom + (endZoom - startZoom) * ip;
		float left = startScrollX + (endScrollX - startScrollX) * ip;
		float top = startScrollY + (endScrollY - startScrollY) * ip;
		// Zoom goes first so the scroll is clamped against the new zoom's range. For example, zoom
		// 1 to 1.5 at ip 0.5 is 1.25.
		this.owner.setZoom(zoomLevel);
		this.owner.scrollToClamped(left, top);
	}
}
