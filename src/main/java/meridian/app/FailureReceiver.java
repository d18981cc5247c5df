package meridian.app;

import meridian.util.LoadListener;

/**
 * Retry of the captive-portal dialog loads the place list again; cancel leaves it as it is.
 */
final class FailureReceiver implements LoadListener {
	final AllPlacesActivity activity;

	FailureReceiver(AllPlacesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRetry() {
		// Retry repeats the whole place list fetch.
		activity.fetchPlaces();
	}

	@Override
	public void onCancel() {
	}
}
