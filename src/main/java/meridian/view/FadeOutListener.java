/*
 * Hides the map view's fade overlay when an animation ends; start and repeat events are ignored.
 */
package meridian.view;

import android.view.View;
import android.view.animation.Animation;

final class FadeOutListener implements Animation.AnimationListener {
    private final SVGMapView mapView;
    FadeOutListener(final SVGMapView mapView){
        this.mapView = mapView;
    }
    @Override
    public final void onAnimationEnd(final Animation animation) {
        // GONE rather than INVISIBLE, so the faded view also stops taking part in layout.
        mapView.fadeView.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {}
    @Override
    public final void onAnimationStart(final Animation animation) {}
}
