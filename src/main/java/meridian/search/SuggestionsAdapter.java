/*
 * Turns typed text into a cursor of site suggestions. runQueryOnBackgroundThread asks the cache
 * manager for a search path built from the trimmed text, passing itself as the ResponseHandler
 * whose parse turns a response's apps array into Site objects. Each Site becomes a SuggestionItem
 * row holding its index, name and the Site itself, and bindView shows the name in a one-line list
 * item.
 */
package meridian.search;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import meridian.app2.Site;
import meridian.net.AppParseException;
import meridian.net.CachedResponse;
import meridian.net.HttpCacheManager;
import meridian.net.ResponseHandler;

/**
 * Suggests sites whose names match the typed text, searched on the server as it is typed.
 */
public final class SuggestionsAdapter extends CursorAdapter implements ResponseHandler {

	/**
	 * CursorAdapter needs the _id column and suggest_text_1 is the SearchManager text column; the
	 * third column carries the Site for SuggestionItem.getObject.
	 */
	static final String[] COLUMNS = {"_id", "suggest_text_1", "meridian_model_appinfo"};

	private final HttpCacheManager cacheManager;

	public SuggestionsAdapter(Context context, HttpCacheManager cacheManager) {
		super(context, null, 0);
		this.cacheManager = cacheManager;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		SuggestionItem item = new SuggestionItem(COLUMNS);
		// Blank or all-space input returns an empty cursor without any request.
		if (constraint == null || constraint.toString().trim().length() == 0) {
			return item;
		}
		try {
			// The trimmed text is URI-encoded so spaces and symbols survive in the q parameter;
			// the cast relies on load returning the list that parse built.
			List<Site> sites = (List<Site>) cacheManager.load("apps/search?q=" + Uri.encode(constraint.toString().trim()), this);
			for (int i = 0; i < sites.size(); i++) {
				// The row id is the position in the result list, so the second site gets _id 1.
				item.addRow(new Object[] {i, sites.get(i).name, sites.get(i)});
			}
		} catch (Exception e) {
			// no suggestions when the search fails
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public Object parse(CachedResponse response) throws AppParseException {
		JSONObject json = response.getJson();
		if (json == null) {
			throw new AppParseException();
		}
		List<Site> sites = new ArrayList<Site>();
		try {
			JSONArray apps = json.getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				sites.add(new Site(mContext.getApplicationContext(), apps.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// A missing apps array or one bad entry fails the whole response rather than giving a
			// partial list.
			throw new AppParseException();
		}
		return sites;
	}

	/** Suggestions are always fetched again, never taken from the cache. */
	@Override
	public boolean validate(CachedResponse response) {
		return false;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
	}

	/**
	 * Shows column 1, the site name, in the row's text1 view.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(1));
	}
}
