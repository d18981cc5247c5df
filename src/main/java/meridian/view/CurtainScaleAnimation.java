/*
 * Animation that on each frame linearly interpolates the curtain alpha and the map scale and
 * pushes both to the map view. The four bounds must be set before it starts.
 */
package meridian.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the curtain alpha and the map scale together.
 */
final class CurtainScaleAnimation extends Animation {

  final MapView mapView;
  float startAlpha;
  float endAlpha;
  float startScale;
  float endScale;

  CurtainScaleAnimation(MapView mapView) {
    super();
    this.mapView = mapView;
  }

  @Override
  protected final void applyTransformation(float interpolatedTime, Transformation t) {
    float alpha = startAlpha + (endAlpha - startAlpha) * interpolatedTime;
    // For example, startScale 1 and endScale 2 at interpolatedTime 0.25 give a scale of 1.25.
    float x = startScale + (endScale - startScale) * interpolatedTime;

    mapView.setCurtainAlpha(alpha);
    mapView.setMapScale(x);
  }
}
