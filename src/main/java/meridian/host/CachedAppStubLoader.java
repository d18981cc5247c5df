/*
 * Like the full cache loader, but builds the AppConfig from the saved app.json text on a
 * background thread, then hands it to the AppFragment or AppActivity that created it. Only one of
 * host and activity is set.
 */
package meridian.host;

import android.content.Context;
import android.os.AsyncTask;

import meridian.app.AppActivity;

import java.io.File;

import meridian.app2.AppConfig;
import meridian.app2.Site;
import meridian.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class CachedAppStubLoader extends AsyncTask {
	
	final AppFragment host;
	/** Set instead of host when the loader serves an AppActivity. */
	final AppActivity activity;

	CachedAppStubLoader(AppFragment host) {
		this.host = host;
		this.activity = null;
	}

	public CachedAppStubLoader(AppActivity activity) {
		this.host = null;
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] p) {
		Site info = (Site) p[0];
		File appDir = (File) p[1];
		Context context = (Context) p[2];
		
		File appJson = new File(appDir, "app.json");

		AppConfig config;
		try {
			JSONObject json = new JSONObject(
					FileUtils.readString(appJson));
			config = new AppConfig(info, json, context);
		} catch (JSONException e) {
			e.printStackTrace();
			// Invalid JSON yields null, which onPostExecute passes unchanged to the owner's
			// onCachedAppLoaded.
			config = null;
		}
		
		return config;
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
