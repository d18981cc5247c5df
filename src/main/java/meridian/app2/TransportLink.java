/*
 * Parses one transport link from JSON into immutable fields. Only id is required, and its absence
 * throws JSONException; missing strings become empty, missing times become 0, and accessible
 * becomes false.
 */
package meridian.app2;

import org.json.JSONException;
import org.json.JSONObject;

public final class TransportLink {
	public final float fixedSeconds;
	public final float perFloorSeconds;
	public final String identifier;
	public final String name;
	public final String type;
	public final String exitText;
	public final boolean accessible;

	public TransportLink(JSONObject lnkData) throws JSONException {
		identifier = lnkData.getString("id");
		name = lnkData.optString("name");
		type = lnkData.optString("type");
		exitText = lnkData.optString("exit_text");
		fixedSeconds = (float) lnkData.optDouble("fixed_seconds", 0);
		perFloorSeconds = (float) lnkData.optDouble("per_floor_seconds", 0);
		accessible = lnkData.optBoolean("accessible");
	}
}
