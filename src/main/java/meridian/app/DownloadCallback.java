package meridian.app;

import meridian.util.LoadListener;

/**
 * Retry fetches the site again; cancel closes the activity when no app is shown yet.
 */
final class DownloadCallback implements LoadListener {
	final AppActivity activity;

	DownloadCallback(AppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRetry() {
		// Retries with the same appInfo as the failed fetch.
		activity.fetchApp(activity.appInfo);
	}

	@Override
	public void onCancel() {
		// With an app already shown, cancel keeps it open.
		if (activity.appView == null) {
			activity.finish();
		}
	}
}
