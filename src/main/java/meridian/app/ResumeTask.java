/*
 * Deferred applyConfig call that holds the config and the refresh flag. It clears the fragment's
 * resumeAction before applying, so the queued work runs once.
 */
package meridian.app;

import meridian.app2.AppConfig;

final class ResumeTask implements Runnable {
	final HomeFragment2 fragment;
	final AppConfig session;
	final boolean refresh;

	ResumeTask(HomeFragment2 fragment, AppConfig session, boolean refresh) {
		this.fragment = fragment;
		this.session = session;
		this.refresh = refresh;
	}

	@Override
	public final void run() {
		fragment.resumeAction = null;
		fragment.applyConfig(session, refresh);
	}
}
