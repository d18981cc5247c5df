/*
 * AsyncTask that runs a search off the UI thread and passes SearchResults to the activity, or
 * reports failure when any step produces null. The first execute argument is the query string. An
 * optional Boolean second argument chooses between the configured "search_url" endpoint and the
 * site's search API.
 */
package meridian.activity;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import meridian.app2.AppConfig;
import meridian.app2.SearchResults;
import meridian.app2.SearchSuggestion;
import meridian.util.DeviceInfo;
import meridian.util.JsonUtils;
import meridian.api.UrlBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SearchTask extends AsyncTask {
	final SearchActivity activity;
	SearchTask(SearchActivity activity){
		this.activity = activity;
	}
	private SearchResults performSearch(Object... query) {
		String search = (String) query[0];
		// Without a second argument the "search_url" path is used.
		boolean useSearchApi = query.length > 1? ((Boolean) query[1]).booleanValue(): false;
		boolean placemarkOnly = SearchActivity.isPlacemarkOnly(this.activity);

		SearchResults results;
		if (useSearchApi == false) {
			// When that property is absent, results stay null and the activity gets
			// onSearchFailed.
			Uri searchUri = (Uri) AppConfig.getInstance().properties.get("search_url");
			Uri.Builder uriBuilder;
			if (searchUri != null) {
				uriBuilder = searchUri.buildUpon();
				uriBuilder.appendQueryParameter("q", search);
				Uri builtUri = uriBuilder.build();
				JSONObject json = DeviceInfo.fetchJson(builtUri, false);
				if (json != null) {
					try {
						results = new SearchResults(json);
					} catch (JSONException e) {
						e.printStackTrace();
						results = null;
					}
				}
				else {
					results = null;
				}
			} else {
				results = null;
			}
		} else {
			// The query is URI-encoded, at most 30 results are asked for, and placemark-only
			// searches add a kind filter.
			String requestUrl = String.format("search?id=%s&q=%s&limit=30", AppConfig.getInstance().site.id, Uri.encode(search));
			if(placemarkOnly){
				requestUrl = requestUrl.concat("&kind=placemark");
			}
			
			JSONObject resultJson = DeviceInfo.fetchJson(UrlBuilder.apiUrl(requestUrl), false);
			
			if (resultJson != null) {
				try {
					// A response without "results" makes getJSONArray throw JSONException, which
					// is caught below as a failure.
					JSONArray jsonArray = resultJson.getJSONArray("results");
					if (jsonArray != null) {
						List resultList = new ArrayList(jsonArray.length());
						for (JSONObject resultItem: (List<JSONObject>) JsonUtils.toObjectList(jsonArray)) {
							final SearchSuggestion newItem = new SearchSuggestion(resultItem, placemarkOnly, this.activity.searchContext);
							// Disabled suggestions are dropped, so a response with only disabled
							// entries yields empty results rather than a failure.
							if (newItem.isEnabled() == true){
								resultList.add(newItem);
							}
						}
						results = new SearchResults(resultList);
					} else {
						results = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					results = null;
				}
			} else {
				results = null;
			}
		}
		return results;
	}

	@Override
	protected final Object doInBackground(Object[] query) {
		return performSearch(query);
	}
	@Override
	protected final void onPostExecute(Object results) {
		// Runs on the UI thread; a null result calls onSearchFailed.
		if (results != null) {
			activity.onSearchResults((SearchResults)results);
		} else {
			activity.onSearchFailed();
		}
	}
}
