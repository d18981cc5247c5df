/*
 * Retry and cancel hooks for the captive-portal dialog: retry clears the fragment's searchPaused
 * so the next location fix searches again; cancel does nothing.
 */
package meridian.app;

import meridian.util.LoadListener;

final class NearbyRetryListener implements LoadListener {
	final NearbyPlacesCallback callback;

	NearbyRetryListener(final NearbyPlacesCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onRetry() {
		this.callback.fragment.searchPaused = false;
	}

	@Override
	public final void onCancel() {
	}
}
