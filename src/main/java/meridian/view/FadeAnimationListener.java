package meridian.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listener used to listen for a fade animation to occur.
 * 
 */
final class FadeAnimationListener implements Animation.AnimationListener {
	
	/**
	 * Reference to the {@link MapView} being visually handled.
	 */
    final MapView mapView;
    
    /**
     * Initializes a new {@link FadeAnimationListener}.
     * 
     * @param mapView The {@link MapView} to visually handle.
     */
    FadeAnimationListener(MapView mapView) {
    	this.mapView = mapView;
    }

    /**
     * Handler for a map view when the animation end event occurs. 
     * 
     * @param animation Ignored.
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        // fadingIn describes the animation that just finished; a finished fade out hides the
        // layer, then the flag flips for the next run.
        if (!mapView.markerLayer.fadingIn) {
            mapView.markerLayer.setVisibility(View.INVISIBLE);
        }
        // Assumes fade in and fade out strictly alternate; an extra or skipped run inverts the
        // meaning of the flag.
        mapView.markerLayer.fadingIn = !mapView.markerLayer.fadingIn;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {}

    /**
     * Handler for a map view when the animation start event occurs.
     * 
     * @param animation Ignored.
     */
    @Override
    public final void onAnimationStart(Animation animation) {
        // The layer becomes visible at the start of a fade in so the animation can be seen.
        if (mapView.markerLayer.fadingIn) {
            mapView.markerLayer.setVisibility(View.VISIBLE);
        }
    }

}
