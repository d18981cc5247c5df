package meridian;

import android.view.View;

/** An overlay controller on top of a map: supplies the callout and may handle taps itself. */
public interface MapOverlay {
	View getCalloutView();

	/**
	 * True when the overlay handles taps itself rather than leaving them to the map.
	 */
	boolean handlesTap();
}
