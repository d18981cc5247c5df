package meridian;

import android.view.View;

/** What a directions screen's hosting activity does when the route is done or failed. */
public interface ActivityCallbacks {
	/**
	 * Called when the route cannot be produced; the counterpart of onDirectionsFinished.
	 */
	void onDirectionsFailed();

	void onDirectionsFinished();

	/** Returns the callout view to show for the given anchor. */
	View decorate(View anchor);
}
