/*
 * Runnable posted to the UI thread by NearbyPlacesCallback.validate so the parsed place list
 * reaches the fragment's showPlaces on the main thread.
 */
package meridian.app;

import java.util.List;

final class NearbyListUpdater implements Runnable {
	final NearbyPlacesCallback callback;
	final List places;

	NearbyListUpdater(final NearbyPlacesCallback callback, final List places) {
		this.callback = callback;
		this.places = places;
	}

	@Override
	public final void run() {
		this.callback.fragment.showPlaces(this.places);
	}
}
