/*
 * Answers the search dialog's suggestion queries. It takes the typed text, looks it up lower-cased
 * with SearchResults, caps the result at the uri's limit parameter, and returns one cursor row per
 * item. Each row's intent action is ACTION_VIEW and its data is the item's uri, which
 * SearchActivity's view branch then opens through IntentFactory. Inserts, deletes and updates are
 * refused.
 */
package meridian.activity;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import meridian.app2.AppConfig;
import meridian.app2.SearchItem;
import meridian.app2.SearchResults;

/**
 * Suggestions for the search dialog: the placemarks whose names match the typed text, from the
 * current site's own index.
 */
public class SearchSuggestionProvider extends ContentProvider {
	/**
	 * The page types IntentFactory can open.
	 */
	public static final Collection<String> SUPPORTED_PAGE_TYPES = Arrays.asList(
			"webpage", "list", "event_list", "tabs", "flightstats", "default", "slideshow", "poster", "twitter");

	/**
	 * The row arrays built in query list their values in this same column order, so the two must
	 * change together.
	 */
	private static final String[] COLUMNS = { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_ICON_1,
			SearchManager.SUGGEST_COLUMN_INTENT_ACTION, SearchManager.SUGGEST_COLUMN_INTENT_DATA };

	/**
	 * Nothing is prepared here; AppConfig is looked up again on each query.
	 */
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Selection args take precedence; otherwise the text is the uri's last path segment.
		String query = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : uri.getLastPathSegment();
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		// An empty cursor, not null, is returned for blank text, when no site is loaded, or when
		// the last segment is the suggest path itself because the uri carries no typed text.
		if (query == null || query.length() == 0 || AppConfig.getInstance() == null
				|| SearchManager.SUGGEST_URI_PATH_QUERY.equals(query)) {
			return cursor;
		}
		String limit = uri.getQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT);
		// Without a limit parameter at most 10 items are asked for; a non-numeric limit makes
		// parseInt throw NumberFormatException.
		List items = new SearchResults(query.toLowerCase(Locale.getDefault()), true).limit(limit != null ? Integer.parseInt(limit) : 10).results;
		for (int i = 0; i < items.size(); i++) {
			SearchItem item = (SearchItem) items.get(i);
			// The row id is the item's position in the capped list.
			cursor.addRow(new Object[] { i, item.getTitle(), item.subtitle, item.getIconResource(false),
					android.content.Intent.ACTION_VIEW, item.getUri(false) });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
