package meridian.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the map heading (setStepHeading turns the map with it).
 */
final class CurtainAnimation extends Animation {

  final MapView mapView;
  float from;
  float to;

  CurtainAnimation(MapView mapView) {
    super();
    this.mapView = mapView;
  }

  @Override
  protected final void applyTransformation(float interpolatedTime, Transformation t) {
    // Linear interpolation between from and to; both must be set before the animation starts.
    mapView.applyHeading(from + (to - from) * interpolatedTime, false);
  }
}
