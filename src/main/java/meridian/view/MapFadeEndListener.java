package meridian.view;

import android.view.animation.Animation;

/**
 * An animation listener that notifies the map view once the curtain's
 * reveal animation ends.
 */
final class MapFadeEndListener implements Animation.AnimationListener {

  final MapView mapView;

  MapFadeEndListener(MapView mapView) {
    this.mapView = mapView;
  }

  @Override
  public final void onAnimationEnd(Animation animation) {
    // This fires for every end of the fade animation; the map view decides what to do next.
    mapView.removeCurtain();
  }

  @Override
  public final void onAnimationRepeat(Animation animation) {}

  @Override
  public final void onAnimationStart(Animation animation) {}
}
