package meridian.host;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import meridian.app2.AppConfig;
import meridian.app2.Site;

/**
 * Builds an AppConfig from the cached app directory for sites without the standard UI, off the
 * main thread.
 */
final class CachedAppLoader extends AsyncTask {
	
	final AppFragment host;

	CachedAppLoader(AppFragment host) {
		this.host = host;
	}

	@Override
	protected Object doInBackground(Object[] p) {
		Site info = (Site) p[0];
		File appDir = (File) p[1];
		Context context = (Context) p[2];
		
		// Unlike the stub loader there is no catch here, so a failure inside the constructor ends
		// the background task with an exception.
		return new AppConfig(info, appDir, context);
	}

	@Override
	protected void onPostExecute(Object result) {
		AppConfig parsedResult = (AppConfig) result;
		host.onCachedAppLoaded(parsedResult);
	}
}
