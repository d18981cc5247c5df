/*
 * Extends the inherited link parsing with facility settings; isGroupedFacility is true only when
 * is_facility is set and grouped_by is present.
 */
package meridian.app2;

import org.json.JSONObject;

public final class Facility extends ContentLink {
	public boolean isFacility;
	public String groupedBy;

	public Facility(JSONObject lnkObj) {
		super(lnkObj);

		// ui settings
		label = title = lnkObj.optString("label");
		isFacility = lnkObj.optBoolean("is_facility");
		groupedBy = lnkObj.optString("grouped_by", null);
	}

	public final boolean isGroupedFacility() {
		return isFacility && (groupedBy != null);
	}
}
