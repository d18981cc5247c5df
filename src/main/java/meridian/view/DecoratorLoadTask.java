/*
 * Runs decodeRequest on a background thread, then passes the resulting item, or null after any
 * exception, to view.applyResult on the UI thread; view must be assigned before execute.
 */
package meridian.view;

import android.os.AsyncTask;

import meridian.app2.Badge;
import meridian.app2.SearchLinkItem;
import meridian.util.DeviceInfo;

final class DecoratorLoadTask extends AsyncTask<SearchLinkItem, Void, SearchLinkItem> {
	DecoratorView view;
	// Loads the decorator of the first item; returns null if that fails.
	private static SearchLinkItem decodeRequest(SearchLinkItem... args) {
		try {
			args[0].decorator = new Badge(DeviceInfo.fetchJson(args[0].decoratorLink, true));
			return args[0];
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return null;
	}
	@Override
	protected final SearchLinkItem doInBackground(SearchLinkItem... args) {
		return decodeRequest(args);
	}
	@Override
	protected final void onPostExecute(SearchLinkItem res) {
		view.applyResult(res);
	}

}
