package meridian.app;

import meridian.app2.AppConfig;

/**
 * Deferred display of a loaded config, run once the activity has started.
 */
final class LoadRunnable implements Runnable {
	final AppActivity activity;
	final AppConfig config;

	LoadRunnable(AppActivity activity, AppConfig config) {
		this.activity = activity;
		this.config = config;
	}

	@Override
	public final void run() {
		// Holds the activity and config until run; loadApp always gets false from here.
		activity.appView.loadApp(config, false);
	}
}
