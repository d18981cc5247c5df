package meridian.app2;

import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import meridian.api.UrlBuilder;
import meridian.ids.StringIds;
import meridian.location.LocationFix;
import meridian.util.DeviceInfo;
import meridian.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named point or area on a map. Equal by id. The raw JSON and the linked map are transient, so
 * a placemark can travel in Intent extras.
 */
public class Placemark implements Serializable, CellItem {

	public static Comparator byRank = new Comparator() {
		@Override
		public int compare(Object a, Object b) {
			// Ascending rank.
			return ((Placemark) a).rank - ((Placemark) b).rank;
		}
	};

	public static Comparator byName = new Comparator() {
		@Override
		public int compare(Object a, Object b) {
			// Case is ignored, so names differing only in case compare equal.
			return ((Placemark) a).name.compareToIgnoreCase(((Placemark) b).name);
		}
	};

	/**
	 * Default order: by name.
	 */
	public static Comparator COMPARATOR = byName;

	/** Order in which a map's placemarks are grouped. */
	public static Comparator GROUP_ORDER = new SortKeyComparator();

	/** Members kept first when a group is too large: highest priority first. */
	public static Comparator MEMBER_ORDER = new Comparator() {
		@Override
		public int compare(Object a, Object b) {
			// Arguments are swapped, so the order is descending.
			return Float.compare(((Placemark) b).priority, ((Placemark) a).priority);
		}
	};

	/** Largest area first, so enclosing areas become groups before the areas inside them. */
	public static Comparator AREA_ORDER = new Comparator() {
		@Override
		public int compare(Object a, Object b) {
			// Arguments are swapped: descending area, and points (area 0) come last.
			return Float.compare(((Placemark) b).area, ((Placemark) a).area);
		}
	};

	public final String id;
	public final String name;
	public final String title;
	public final String label;
	/** Template (type) id; iconName, categoryId and templateId hold the same value. */
	public final String type;
	public final String iconName;
	public final String categoryId;
	public final String templateId;
	/** Id of the map it lies on; mapId holds the same value. */
	public final String group;
	public final String mapId;
	/** Id of the map it links to, "" when none. */
	public final String groupId;
	/**
	 * Transient, so null after deserialization; also null when the JSON has no nested map.
	 */
	public transient MapData map;
	public final float x;
	public final float y;
	public final float mapX;
	public final float mapY;
	public final boolean hidden;
	public final boolean hideLabel;
	public final int rank;
	public final float priority;
	/**
	 * The only mutable ordering field; it starts at priority.
	 */
	public float sortKey;
	public final String description;
	public final String hours;
	public final String alias;
	public final List<String> keywords;
	public transient JSONObject json;
	public final String imageUrl;
	public final String directions;
	private final String key;
	/** Outline of an area, empty for a point. Not serialized, like bounds (PointF and RectF are not). */
	public final transient List<PointF> outline;
	public final float area;
	public final transient RectF bounds;

	public Placemark(JSONObject json) throws JSONException {
		this.json = json;
		// id is required: equality and hashCode rest on it.
		id = json.getString("id");
		name = title = label = json.optString("name");
		// Placemarks without a type get "generic".
		type = iconName = categoryId = templateId = json.optString("type", "generic");
		group = mapId = json.optString("map_id");
		groupId = json.optString("group_id");
		// The nested map is parsed eagerly, so a malformed map fails the whole placemark.
		map = json.has("map") ? new MapData(json.getJSONObject("map")) : null;
		x = mapX = (float) json.optDouble("x", 0);
		y = mapY = (float) json.optDouble("y", 0);
		hidden = json.optBoolean("hidden");
		hideLabel = json.optBoolean("hide_label");
		rank = json.optInt("rank");
		// priority defaults to rank. For example, rank 3 with no priority gives 3.0.
		priority = (float) json.optDouble("priority", rank);
		sortKey = priority;
		description = json.optString("description");
		hours = json.optString("hours");
		alias = json.optString("alias");
		JSONArray words = json.optJSONArray("keywords");
		keywords = words != null ? JsonUtils.toStringList(words) : new ArrayList<String>();
		imageUrl = json.optString("image_url");
		directions = json.optString("directions");
		key = json.optString("key");
		outline = new ArrayList<PointF>();
		JSONArray points = json.optJSONArray("outline");
		for (int i = 0; points != null && i < points.length(); i++) {
			// Each outline point is an [x, y] array; a malformed point throws and fails the whole
			// placemark.
			JSONArray point = points.getJSONArray(i);
			outline.add(new PointF((float) point.getDouble(0), (float) point.getDouble(1)));
		}
		// 0 for a point or for an outline of fewer than three points.
		area = polygonArea(outline);
		// A point's bounds are the point itself; an area's are those of its outline.
		PointF first = outline.size() > 0 ? outline.get(0) : new PointF(x, y);
		bounds = new RectF(first.x, first.y, first.x, first.y);
		for (PointF p : outline)
			bounds.union(p.x, p.y);
	}

	/** A pseudo-placemark at the fix, or null when the fix is on no map. */
	public static Placemark fromLocation(LocationFix fix) {
		// Without a map id the fix cannot be placed.
		if (fix == null || fix.mapId == null || fix.mapId.length() == 0)
			return null;
		try {
			PointF center = fix.getCenter();
			// The fixed id current_location makes any two such placemarks equal.
			return new Placemark(new JSONObject().put("id", "current_location")
					.put("name", AppConfig.getString(StringIds.mr_placemark_current_location_name, "Current Location"))
					.put("map_id", fix.mapId).put("x", center.x).put("y", center.y).put("hidden", true));
		} catch (JSONException e) {
			// JSON errors also give null, like a fix that is on no map.
			return null;
		}
	}

	/** Blocking fetch of a map's placemarks; null on failure. */
	public static List<Placemark> load(MapData map) {
		// The site id is encoded here; map.query already encodes the map id.
		return fetch(String.format("placemarks?id=%s&%s", Uri.encode(AppConfig.getInstance().site.id), map.query));
	}

	/** Blocking fetch of the placemarks of one facility type; null on failure. */
	public static List<Placemark> loadForFacility(String type) {
		return fetch(String.format("placemarks?id=%s&type=%s", Uri.encode(AppConfig.getInstance().site.id), type));
	}

	private static List<Placemark> fetch(String path) {
		String body = DeviceInfo.fetchString(UrlBuilder.apiUrl(path), true);
		// A null body means the request failed.
		if (body == null)
			return null;
		try {
			JSONArray array = new JSONArray(body);
			List<Placemark> placemarks = new ArrayList<Placemark>();
			for (int i = 0; i < array.length(); i++)
				placemarks.add(new Placemark(array.getJSONObject(i)));
			return placemarks;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Shoelace formula; 0 for fewer than three points. */
	private static float polygonArea(List<PointF> points) {
		float sum = 0;
		// The n > 2 test skips points and lines. For example, the square (0,0), (2,0), (2,2),
		// (0,2) sums 0 + 4 + 4 + 0 = 8, giving area 4.
		for (int i = 0, n = points.size(); n > 2 && i < n; i++) {
			// The modulo wraps the last point back to the first, which closes the polygon.
			PointF a = points.get(i), b = points.get((i + 1) % n);
			sum += a.x * b.y - b.x * a.y;
		}
		// abs makes clockwise and counter-clockwise outlines give the same area.
		return Math.abs(sum) / 2;
	}

	/** Null-safe: a missing rect does not rule anything out. Edges that touch count. */
	public static boolean intersects(RectF a, RectF b) {
		return a == null || b == null
				|| (a.left <= b.right && b.left <= a.right && a.top <= b.bottom && b.top <= a.bottom);
	}

	public String getKey() {
		return key;
	}

	/** True when a template page exists to open for it. */
	public boolean isLinkable() {
		Site site = AppConfig.getInstance().site;
		SearchCategory template = (SearchCategory) AppConfig.getInstance().templatesById.get(templateId);
		// In template mode any placemark is linkable unless the site is in legacy mode. Otherwise
		// its template must exist and have a non-empty path.
		return (site.templateMode && !site.legacyMode) || (template != null && template.getPath().length() > 0);
	}

	public boolean isArea() {
		// outline is transient, so it is null after deserialization; hence the null check.
		return outline != null && outline.size() > 2;
	}

	public PointF getPosition() {
		return new PointF(x, y);
	}

	public boolean overlaps(Placemark other) {
		// bounds is also transient; when it is null, intersects reports an overlap.
		return intersects(bounds, other.bounds);
	}

	public boolean matchesArea(Placemark other) {
		// Compared with List.equals, so the same points must come in the same order.
		return outline.equals(other.outline);
	}

	/** Even-odd ray casting over the outline; a point is never inside a point. */
	public boolean containsPoint(PointF p) {
		boolean inside = false;
		// j trails i, so each edge joins a point to the one before it, starting with the last
		// point.
		for (int i = 0, n = outline.size(), j = n - 1; n > 2 && i < n; j = i++) {
			PointF a = outline.get(i), b = outline.get(j);
			// The edge must straddle the ray's y, so a.y never equals b.y and the division is
			// never by zero. A crossing to the right of p flips the state.
			if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x)
				inside = !inside;
		}
		return inside;
	}

	public boolean containsPoints(List points) {
		for (Object p : points)
			if (!containsPoint((PointF) p))
				return false;
		// An empty list is not contained, rather than vacuously true.
		return points.size() > 0;
	}

	public boolean containsRect(RectF r) {
		// Only the four corners are tested, each against the outline.
		return containsPoints(java.util.Arrays.asList(new PointF(r.left, r.top), new PointF(r.right, r.top),
				new PointF(r.right, r.bottom), new PointF(r.left, r.bottom)));
	}

	/** Text of the last directions step. */
	public String getDirectionsText() {
		// Explicit directions win, then a text naming the placemark, then a generic text.
		if (directions.length() > 0)
			return directions;
		if (name.length() > 0)
			return String.format(Locale.getDefault(),
					AppConfig.getString(StringIds.mr_placemark_default_arrive_name, "Arrive at %1$s"), name);
		return AppConfig.getString(StringIds.mr_placemark_default_arrive, "Arrive at your destination");
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public boolean equals(Object o) {
		// Equal by id alone, whatever the other fields hold.
		return o instanceof Placemark && ((Placemark) o).id.equals(id);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: the hash also depends only on the id.
		return id.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
