package meridian.activity;

import android.app.SearchManager;
import android.content.Intent;

import meridian.app2.SearchHit;

/**
 * Search that picks the start of a route: placemarks only, and a chosen placemark opens
 * directions from it to the destination set of the search's app data.
 */
public class SearchActivityPlacemarkOnly extends SearchActivity {
	@Override
	void openHit(SearchHit hit) {
		// Skips IntentFactory and passes the search's app data on, so directions know the
		// destination set.
		open(new Intent(Intent.ACTION_VIEW, hit.getUri(true), this, DirectionsActivity.class)
				.putExtra("app_data", getIntent().getBundleExtra(SearchManager.APP_DATA)));
	}
}
