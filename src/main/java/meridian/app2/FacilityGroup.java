/*
 * Groups facility placemarks under a name for list display, with optional nearest-type subgroups.
 * groupFacilities builds top-level groups from facility templates and type-keyed placemark lists,
 * while fromJson builds groups whose subgroups come from a JSON object. The display getters expose
 * only the name, with no description or image.
 */
package meridian.app2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import meridian.ids.StringIds;
import meridian.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacilityGroup implements Serializable, CellItem {

	public static Comparator byName = new FacilityNameComparator();
	public final String name;
	public List subGroups;
	public final List placemarks;
	public String type;

	/**
	 * Builds a subgroup from JSON. Its name is the nearest prefix from resources, or Nearest with
	 * a trailing space when no config context exists, followed by the JSON name. type is copied
	 * from JSON and is empty when absent.
	 */
	private FacilityGroup(JSONObject facilityGroupJSON) {
		placemarks = new ArrayList();
		subGroups = new ArrayList();
		type = "";
		name = String.format("%s%s", AppConfig.getString(StringIds.mr_facilities_nearest_prefix, "Nearest "), facilityGroupJSON.optString("name"));
		type = facilityGroupJSON.optString("type");
	}

	public FacilityGroup(String name) {
		placemarks = new ArrayList();
		subGroups = new ArrayList();
		type = "";
		this.name = name;
	}

	@Override
	public final String getDescription() {
		return null;
	}

	@Override
	public final String getTitle() {
		return name;
	}

	@Override
	public final String getImageUrl() {
		return null;
	}

	@Override
	public final String toString() {
		return name;
	}

	/**
	 * Only templates that target facility, are not hidden and have a category contribute.
	 * Templates sharing a category share one group, and groups are listed in first-seen order.
	 * Placemark lists are looked up by template id and appended, so a template with no placemarks
	 * still creates its group.
	 */
	public static List groupFacilities(Collection templates, Map placemarks) {
		List<FacilityGroup> facilityGroups = new ArrayList();
		Map facilityMap = new HashMap();
		for (Iterator iterator = templates.iterator(); iterator.hasNext();) {
			SearchCategory template = (SearchCategory) iterator.next();
			if (template.targetId.equals("facility") && !template.hidden && template.category.length() > 0) {
				FacilityGroup facilityGroup = (FacilityGroup) facilityMap.get(template.category);
				if (facilityGroup == null) {
					facilityGroup = new FacilityGroup(template.category);
					facilityGroups.add(facilityGroup);
					facilityMap.put(template.category, facilityGroup);
				}

				List placemarksList = (List) placemarks.get(template.id);
				if (placemarksList != null) {
					facilityGroup.placemarks.addAll(placemarksList);
				}
			}
		}

		return facilityGroups;
	}

	/**
	 * Each key of the object becomes a top-level group holding one subgroup per array element. The
	 * groups are then sorted by name with byName.
	 */
	public static List fromJson(JSONObject json) throws JSONException {
		List groups = new ArrayList();

		for (Iterator groupNames = json.keys(); groupNames.hasNext();) {
			String group = (String) groupNames.next();
			FacilityGroup facilityGroup = new FacilityGroup(group);
			JSONArray subGroupsJson = json.getJSONArray(group);

			FacilityGroup subGroup;
			for (Iterator iterator = JsonUtils.toObjectList(subGroupsJson).iterator(); iterator.hasNext(); facilityGroup.subGroups.add(subGroup)) {
				JSONObject subGroupJson = (JSONObject) iterator.next();
				subGroup = new FacilityGroup(subGroupJson);
			}

			groups.add(facilityGroup);
		}

		Collections.sort(groups, byName);
		return groups;
	}
}
