/*
 * Parses one event from JSON. id is required and a missing id throws JSONException, while the
 * other text fields become empty strings. Categories are copied as strings, leaving an empty list
 * when the array is absent.
 */
package meridian.app2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import meridian.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Event {

	public final String id;
	public final String name;
	public final String location;
	public final String placemark;
	public final String custom1;
	public final String custom2;
	public final String custom3;
	public final String custom4;
	public final List categories;

	public Event(JSONObject json) throws JSONException {
		id = json.getString("id");
		name = json.optString("name");
		location = json.optString("location");
		placemark = json.optString("placemark");

		custom1 = json.optString("custom_1");
		custom2 = json.optString("custom_2");
		custom3 = json.optString("custom_3");
		custom4 = json.optString("custom_4");

		categories = new ArrayList();
		// The local array shadows the field, which is why the loop adds through this.categories.
		JSONArray categories = json.optJSONArray("categories");
		if (categories != null)
			for (Iterator iterator = JsonUtils.toStringList(categories).iterator(); iterator.hasNext();) {
				String obj = (String) iterator.next();
				this.categories.add(obj);
			}

	}
}
