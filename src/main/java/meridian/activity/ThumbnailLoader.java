/*
 * AsyncTask started by SearchResultAdapter that fetches the badge JSON at a link item's
 * decoratorLink and stores the parsed Badge on that item. It then calls
 * SearchActivity.onThumbnailLoaded. Any exception makes the result null, and then the activity is
 * not notified.
 */
package meridian.activity;

import android.os.AsyncTask;

import meridian.app2.Badge;
import meridian.app2.SearchLinkItem;
import meridian.util.DeviceInfo;

import org.json.JSONObject;

final class ThumbnailLoader extends AsyncTask{
	final SearchActivity activity;

	ThumbnailLoader(SearchActivity activity) {
		this.activity = activity;
	}

	private static SearchLinkItem loadBadge(SearchLinkItem... items) {
		SearchLinkItem loadedEntry;
		try {
			// Only the first item is loaded, and its decorator is written on the background
			// thread.
			JSONObject json = DeviceInfo.fetchJson(items[0].decoratorLink, true);
			items[0].decorator = new Badge(json);
			loadedEntry = items[0];
		} catch (Exception e) {
			e.printStackTrace();
			loadedEntry = null;
		}
		return loadedEntry;
	}

	@Override
	protected final Object doInBackground(Object[] objects) {
		// Like the adapter's call, the caller must pass a real SearchLinkItem[] array for this
		// cast to succeed.
		return loadBadge((SearchLinkItem[]) objects);
	}

	@Override
	protected final void onPostExecute(Object searchLinkItemThumbnail) {
		SearchLinkItem loadedEntry = (SearchLinkItem) searchLinkItemThumbnail;
		if (loadedEntry != null) {
			this.activity.onThumbnailLoaded(loadedEntry);
		}
	}
}
