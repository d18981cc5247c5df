package meridian.app;

import java.util.List;

import meridian.app2.Site;

/**
 * Told what the launcher lists found and which site the user picked.
 */
public interface ResultListener {
	/** The nearby search returned these sites. */
	void onAppsLoaded(List results);

	/** The site is to be opened. */
	void onAppSelected(Site appInfo);

	/** The site's detail card is to be shown. */
	void onDetailRequested(Site appInfo);
}
