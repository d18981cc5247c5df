/*
 * Holds a map group's id, read from the required "id" key.
 */
package meridian.app2;

import org.json.JSONException;
import org.json.JSONObject;

public final class MapGroup {
	public final String id;

	public MapGroup(JSONObject json) throws JSONException {
		id = json.getString("id");
	}
}
