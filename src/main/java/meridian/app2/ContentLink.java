package meridian.app2;

import android.net.Uri;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link to app content: a page (kind "page", type webpage, list, tabs, ...), a placemark, an
 * event. The JSON is transient, so a link can travel in Intent extras.
 */
public class ContentLink implements CellItem, Serializable {
	public String id;
	public String kind;
	public String type;
	public String title;
	public String label;
	public String description;
	public String imageUrl;
	/** "true" when the page needs a signed-in user. */
	public String loginFlag;
	/**
	 * Transient: after deserialization, json and data are null.
	 */
	public transient JSONObject json;
	/** Row data of calendar and flight cards (dtstart, dtend, flight, status, location). */
	public transient JSONObject data;

	public ContentLink(JSONObject json) {
		this.json = json;
		id = json.optString("id");
		// A link without a kind counts as a page.
		kind = json.optString("kind", "page");
		type = json.optString("type");
		title = label = json.optString("title");
		description = json.optString("description");
		imageUrl = json.optString("image_url");
		loginFlag = json.optString("requires_login");
		// After construction data is never null, so card rows can read it directly.
		data = json.optJSONObject("data");
		if (data == null)
			data = new JSONObject();
	}

	public ContentLink(Uri uri) {
		this(uri, null);
	}

	/** A web page link to the uri; mode "hosted" opens it in the hosted browser. */
	public ContentLink(Uri uri, String mode) {
		this(webpage(uri, mode));
		String last = uri.getLastPathSegment();
		id = last != null ? last : "";
		// Stored as the text "true" or "false".
		loginFlag = String.valueOf(Page.requiresLogin(uri));
	}

	public ContentLink(Page page) {
		// The fields read from page.json are then replaced by the page's parsed values, so kind is
		// always "page".
		this(page.json);
		id = page.id;
		kind = "page";
		type = page.type;
		title = label = page.title;
		loginFlag = page.loginFlag;
	}

	private static JSONObject webpage(Uri uri, String mode) {
		try {
			// Putting a null mode removes the key, so a link made without a mode has no mode
			// entry.
			return new JSONObject().put("kind", "page").put("type", "webpage").put("url", uri.toString())
					.put("mode", mode);
		} catch (JSONException e) {
			// Only string values are put here; any JSONException is rethrown unchecked.
			throw new IllegalArgumentException(e);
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
