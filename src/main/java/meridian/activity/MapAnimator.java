/*
 * A ViewAnimator for MapFragment that skips requests for the child already on screen, so showing
 * the current map view again does nothing.
 */
package meridian.activity;

import android.content.Context;
import android.widget.ViewAnimator;

final class MapAnimator extends ViewAnimator {

	final MapFragment activity;
	MapAnimator(MapFragment activity, Context context) {
		super(context);
		this.activity = activity;
	}
	@Override public final void setDisplayedChild(int whichChild) {
		if (whichChild == getDisplayedChild()) return;
		super.setDisplayedChild(whichChild);
	}
}
