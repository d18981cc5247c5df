package meridian.host;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the dimming layer of an overlay once it has faded out.
 */
final class AppsListener implements Animation.AnimationListener {

	final DimmingOverlay overlay;

	AppsListener(DimmingOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// GONE rather than INVISIBLE, so the faded layer takes no space and receives no touches.
		overlay.dimmer.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
