package meridian.activity;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import meridian.app2.AppConfig;
import meridian.app2.ContentLink;
import meridian.app2.Placemark;
import meridian.app2.SearchHit;
import meridian.app2.SearchItem;
import meridian.app2.SearchLinkItem;
import meridian.app2.SearchResults;
import meridian.app2.SearchSuggestion;
import meridian.ids.StringIds;
import meridian.layout.FramedListLayout;
import meridian.view.MessageView;
import meridian.view.ProgressOverlay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search results for the current site: the server search, the site's search_url, or the local
 * index for custom-UI sites. Also opens the suggestions the search dialog hands back.
 */
public class SearchActivity extends ListActivity {
	/**
	 * Colour of the result titles and subtitles, on the black list background.
	 */
	static int textColor = Color.WHITE;

	/**
	 * Destination set of a directions search, from the search's app data. It is static because
	 * the suggestion provider reads it too; prepareSearch clears it.
	 */
	static List searchContext;

	SearchResults results = new SearchResults(new ArrayList());
	Map thumbnailTasks = new HashMap();
	private FramedListLayout layout;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private BroadcastReceiver closeReceiver = new SearchFinishReceiver(this);

	/**
	 * Clears the search state of an earlier search before a new search dialog opens.
	 */
	public static void prepareSearch() {
		searchContext = null;
	}

	/**
	 * True only for the placemark-only subclass.
	 */
	static boolean isPlacemarkOnly(SearchActivity activity) {
		return activity instanceof SearchActivityPlacemarkOnly;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new FramedListLayout(this);
		layout.getHeader().setTint(AppConfig.getInstance());
		layout.getHeader().setTitle(getString(StringIds.mr_header_search));
		setContentView(layout);
		IntentFilter filter = new IntentFilter();
		filter.addAction("meridian.AppClosed");
		registerReceiver(closeReceiver, filter);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent() must return the new intent, since onSearchResults reads the query for its
		// no-match message from it.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	private void handleIntent(Intent intent) {
		Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
		if (appData != null) {
			// Only replaced when app data is present; otherwise the previous value stays until
			// prepareSearch clears it.
			searchContext = (List) appData.getSerializable("destinationSet");
		}
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			search(intent.getStringExtra(SearchManager.QUERY));
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// a suggestion: its data uri, or else the suggestion json as a link
			Intent target = null;
			String json = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
			// The suggestion's data uri wins; the JSON extra is only tried when there is no data.
			if (intent.getData() != null) {
				target = IntentFactory.intentForUri(this, intent.getData());
			} else if (json != null) {
				try {
					target = IntentFactory.intentForLink(this, new ContentLink(new JSONObject(json)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			open(target);
			// This screen only forwards the suggestion; it finishes whether or not a target was
			// found.
			finish();
		} else if ("meridian.GetDirections".equals(intent.getAction())) {
			try {
				// A missing or malformed extra throws here and is caught below; the screen
				// finishes either way.
				Placemark from = new Placemark(new JSONObject(intent.getStringExtra(SearchManager.EXTRA_DATA_KEY)));
				Intent directions = new Intent("meridian.GetDirections", null, this, DirectionsActivity.class)
						.putExtra("meridian.FromPlacemark", from)
						.putExtra("meridian.ToNearestPlacemark", intent.getSerializableExtra("meridian.ToNearestPlacemark"));
				if (appData != null) {
					directions.putExtra("app_data", appData);
				}
				open(directions);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
	}

	private void search(String query) {
		ProgressOverlay.show(layout.getFrame(), ProgressOverlay.MODE_TEXT).getLabel().setText(StringIds.mr_search_searching);
		AppConfig app = AppConfig.getInstance();
		// With a search_url the task gets false; a standard-UI site without one gets true and uses
		// the server search; any other site searches the local index.
		if (app.properties.get("search_url") != null || app.standardUi) {
			// the server search is used when the site names no search_url of its own
			new SearchTask(this).execute(query, Boolean.valueOf(app.properties.get("search_url") == null));
		} else {
			// the local index matches lower-case queries
			onSearchResults(new SearchResults(query.toLowerCase(Locale.getDefault())));
		}
	}

	void onSearchResults(SearchResults searchResults) {
		// The progress overlay goes first, so the list or the no-match message is visible.
		ProgressOverlay.removeExisting(layout.getFrame());
		results = searchResults;
		setListAdapter(new SearchResultAdapter(this, this));
		// An empty result shows the no-match message with the query of the current intent.
		if (results.results.size() == 0) {
			MessageView.show(layout.getFrame(), MessageView.STYLE_LIGHT,
					getString(StringIds.mr_search_no_matches_for, getIntent().getStringExtra(SearchManager.QUERY)));
		}
	}

	void onSearchFailed() {
		MessageView.show(layout.getFrame(), MessageView.STYLE_LIGHT, getString(StringIds.mr_search_no_connection));
	}

	void onThumbnailLoaded(SearchLinkItem item) {
		// Pending thumbnail tasks are keyed by the item's decoratorLink; the list is redrawn to
		// show the loaded image.
		thumbnailTasks.remove(item.decoratorLink);
		((SearchResultAdapter) getListAdapter()).notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position is taken as an index into results.results.
		SearchItem item = (SearchItem) results.results.get(position);
		if (item instanceof SearchHit) {
			openHit((SearchHit) item);
		} else if (item instanceof SearchSuggestion) {
			startActivity(((SearchSuggestion) item).createIntent(this));
		} else if (item instanceof SearchLinkItem && item.uri != null) {
			open(IntentFactory.intentForUri(this, item.uri));
		}
	}

	void openHit(SearchHit hit) {
		// getUri(false) here; the placemark-only subclass asks for getUri(true) and opens
		// directions instead.
		open(IntentFactory.intentForUri(this, hit.getUri(false)));
	}

	void open(Intent intent) {
		// IntentFactory returns null for links it cannot open; those open nothing.
		if (intent != null) {
			startActivity(intent);
		}
	}
}
