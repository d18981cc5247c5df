/*
 * Builds an AppConfig from a site's cached directory on a background thread and hands it, on the
 * main thread, to either an AppFragment or an AppActivity. Exactly one of the two fields is set,
 * chosen by the constructor.
 */
package meridian.host;

import android.content.Context;
import android.os.AsyncTask;

import meridian.app.AppActivity;

import java.io.File;

import meridian.app2.AppConfig;
import meridian.app2.Site;

public final class CachedAppLoader extends AsyncTask {
	
	final AppFragment host;
	/** Set instead of host when the loader serves an AppActivity. */
	final AppActivity activity;

	CachedAppLoader(AppFragment host) {
		this.host = host;
		this.activity = null;
	}

	public CachedAppLoader(AppActivity activity) {
		this.host = null;
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] p) {
		// The params are Site, directory and Context, in that order.
		Site info = (Site) p[0];
		File appDir = (File) p[1];
		Context context = (Context) p[2];
		
		return new AppConfig(info, appDir, context);
	}

	@Override
	protected void onPostExecute(Object result) {
		AppConfig parsedResult = (AppConfig) result;
		if (activity != null) {
			AppActivity.onCachedAppLoaded(activity, parsedResult);
		} else {
			host.onCachedAppLoaded(parsedResult);
		}
	}
}
