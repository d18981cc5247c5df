/*
 * Handles the two actions of the captive-portal dialog for an AppFragment: retry requests the app
 * again, and cancel removes the fragment when there is no current app to show.
 */
package meridian.host;

import meridian.app2.AppConfig;
import meridian.util.LoadListener;

final class AppLoadListener implements LoadListener {
	
	final AppFragment host;

	AppLoadListener(AppFragment host) {
		this.host = host;
	}

	@Override
	public void onRetry() {
		host.requestApp(host.appInfo);
	}

	@Override
	public void onCancel() {
		if ((AppConfig.getInstance() == null
				|| AppConfig.getInstance().site == null) && host.isAdded()) {
			// if there's no app data to show, close this fragment
			host.getFragmentManager().beginTransaction().remove(host).commit();
		}
	}
}
