/*
 * Hides the splash panel once the slide animation from openPanel ends; the other animation
 * callbacks do nothing.
 */
package meridian.host;

import android.view.View;
import android.view.animation.Animation;

final class PanelHideListener implements Animation.AnimationListener {
	
	final HostActivity host;

	PanelHideListener(HostActivity host) {
		this.host = host;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		host.panel.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
