/*
 * Animation listener that logs when its animation starts and ends. When the animation ends, it
 * asks the map view to swap the map under the curtain, passing the stored tag and end action.
 */
package meridian.view;

import android.util.Log;
import android.view.animation.Animation;

/**
 * A listener that hears when an animation starts or ends.
 */
final class MapAnimationListener implements Animation.AnimationListener {

  final MapView mapView;
  final String tag;
  final Runnable endAction;
  final float duration;

  MapAnimationListener(MapView mapView, String tag, Runnable endAction, float duration) {
    this.mapView = mapView;
    this.tag = tag;
    this.endAction = endAction;
    this.duration = duration;
  }

  @Override
  public final void onAnimationEnd(Animation animation) {
    Log.d("TESTING", "Animation End!");
    // This end callback is the only place that triggers the swap, and the tag and endAction are
    // passed through unchanged.
    mapView.swapMapUnderCurtain(tag, endAction);
  }

  @Override
  public final void onAnimationRepeat(Animation animation) {}

  @Override
  public final void onAnimationStart(Animation animation) {
    Log.d("TESTING", "Animation Start!");
  }
}
