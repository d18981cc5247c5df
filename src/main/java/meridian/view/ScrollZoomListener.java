/*
 * Callbacks from ZoomScrollView on scroll, zoom, and taps lifted without movement.
 */
package meridian.view;

public interface ScrollZoomListener
{
	public void onScrolled();
	public void onTouchUp();
	public void onZoomChanged();

}
