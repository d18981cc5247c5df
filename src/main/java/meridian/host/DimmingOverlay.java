/*
 * Wraps one pager page and, when the page is disabled, fades in a translucent layer over it and
 * swallows touches; enabling fades the layer out again. setEnabled drives the change, and dimmed
 * records the current state.
 */
package meridian.host;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

public final class DimmingOverlay extends FrameLayout {
	
	final OverlayPagerAdapter adapter;

	public boolean dimmed = false;

	final FrameLayout dimmer;

	public DimmingOverlay(OverlayPagerAdapter adapter, Context context, int dimColor) {
		super(context);
		this.adapter = adapter;
		dimmer = new FrameLayout(context);
		dimmer.setBackgroundColor(dimColor);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While dimmed, every touch is intercepted, so the page's children receive none.
		return dimmed || super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setEnabled(boolean enabled) {
		dimmer.clearAnimation();
		super.setEnabled(enabled);
		
		// Acts only on a change: enabling while dimmed fades out, disabling while not dimmed fades
		// in, and a repeated call does nothing.
		if (enabled == dimmed) {
			if (enabled) {
				AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
				fadeOut.setDuration(400);
				fadeOut.setFillAfter(true);
				fadeOut.setAnimationListener(new AppsListener(this));
				dimmer.startAnimation(fadeOut);
				dimmed = false;
			} else {
				dimmer.setVisibility(View.VISIBLE);
				if (dimmer.getParent() == null) {
					addView(dimmer);
				}
				AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
				fadeIn.setDuration(400);
				fadeIn.setFillAfter(true);
				dimmer.startAnimation(fadeIn);
				dimmed = true;
			}
		}
	}
}
