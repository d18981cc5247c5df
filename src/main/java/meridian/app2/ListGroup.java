/*
 * Builds one row group from JSON, turning each object of its link array into a ContentLink in
 * array order.
 */
package meridian.app2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One section of a card: an optional title and its links ("items", or "links").
 */
public class ListGroup implements CellItem {
	public final List<ContentLink> items = new ArrayList<ContentLink>();
	/**
	 * The same list object as items, so a link added through either name shows in both.
	 */
	public final List<ContentLink> links = items;
	private final String title;
	private final String description;
	private final String imageUrl;

	public ListGroup(JSONObject json) {
		// optString yields "" for a missing key, so these getters return "" rather than null.
		title = json.optString("title");
		description = json.optString("description");
		imageUrl = json.optString("image_url");
		// A present "items" key wins even when it is not an array: the group then has no links,
		// and "links" is ignored.
		JSONArray array = json.has("items") ? json.optJSONArray("items") : json.optJSONArray("links");
		for (int i = 0; array != null && i < array.length(); i++) {
			// Entries that are not objects are skipped; a missing array leaves the group empty.
			JSONObject item = array.optJSONObject(i);
			if (item != null)
				items.add(new ContentLink(item));
		}
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}
}
