package meridian.app2;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One map of a site: its image or SVG source, size, level within a group, and the transforms
 * from geographic and MSE coordinates into map pixels.
 */
public final class MapData {

	/** Maps of one group, ordered by zoom: the next map zooms in. */
	public static Comparator byOrder = new Comparator() {
		@Override
		public int compare(Object a, Object b) {
			// Ascending zoom; maps with equal zoom compare equal.
			return Float.compare(((MapData) a).zoom, ((MapData) b).zoom);
		}
	};

	public final String id;
	/** The same value as id, under the name the location classes use. */
	public final String mapId;
	public final String name;
	public final String groupId;
	public final String keywords;
	public final boolean visible;
	public final boolean defaultMap;
	public final boolean isDefault;
	public final boolean georeferenced;
	/** Geo to map: (longitude * scale, -latitude) to map pixels; identity when not georeferenced. */
	public final Matrix transform;
	/** MSE coordinates to map pixels. */
	public final Matrix pixelMatrix;
	public final String simpleHierarchy;
	public final float scale;
	public final float pixelsPerMeter;
	public final float accuracyScale;
	public final float level;
	public final String levelName;
	public final float zoom;
	public final float rotation;
	public final int width;
	public final int height;
	public final int svgWidth;
	public final int svgHeight;
	public final boolean clampZoom;
	public final String domain;
	public final String backgroundColor;
	public final Uri imageUri;
	public final Uri image;
	/** SVG source, null for image maps. */
	public final Uri url;
	/** Query of this map's placemarks request. */
	public final String query;
	private PlacemarkGroup rootGroup;

	public MapData(JSONObject json) throws JSONException {
		// id is required: a missing id throws JSONException and the map is not built.
		id = mapId = json.getString("id");
		name = json.optString("name");
		groupId = json.optString("group_id");
		keywords = json.optString("keywords");
		visible = json.optBoolean("visible", true);
		defaultMap = isDefault = json.optBoolean("default");
		transform = toMatrix(json.optJSONArray("transform"));
		// Without an explicit flag, a map counts as georeferenced exactly when its transform is
		// not the identity.
		georeferenced = json.optBoolean("georeferenced", !transform.isIdentity());
		pixelMatrix = toMatrix(json.optJSONArray("pixel_matrix"));
		simpleHierarchy = json.optString("simple_hierarchy");
		// Scale factors default to 1, so a missing value leaves distances unchanged.
		scale = (float) json.optDouble("scale", 1.0);
		pixelsPerMeter = (float) json.optDouble("pixels_per_meter", 1.0);
		accuracyScale = (float) json.optDouble("accuracy_scale", 1.0);
		level = (float) json.optDouble("level", 0);
		levelName = json.optString("level_name");
		zoom = (float) json.optDouble("zoom", 0);
		rotation = (float) json.optDouble("rotation", 0);
		width = json.optInt("width");
		height = json.optInt("height");
		// SVG size falls back to the image size when absent.
		svgWidth = json.optInt("svg_width", width);
		svgHeight = json.optInt("svg_height", height);
		clampZoom = json.optBoolean("clamp_zoom");
		domain = json.optString("domain");
		backgroundColor = json.optString("background_color");
		imageUri = toUri(json.optString("image_uri"));
		image = toUri(json.optString("image_url"));
		url = toUri(json.optString("svg_url"));
		// The id is encoded so it cannot break the query. For example, id "a b" gives
		// map_id=a%20b&related=true.
		query = "map_id=" + Uri.encode(id) + "&related=true";
	}

	/** Six values a, b, c, d, e, f: x' = a*x + b*y + c, y' = d*x + e*y + f. */
	private static Matrix toMatrix(JSONArray values) throws JSONException {
		Matrix matrix = new Matrix();
		// Fewer than six values leaves the identity matrix.
		if (values != null && values.length() >= 6) {
			// Matrix takes nine values row by row. v[6] and v[7] stay 0 and v[8] is 1, so the
			// bottom row is 0, 0, 1 and the transform stays affine.
			float[] v = new float[9];
			for (int i = 0; i < 6; i++)
				v[i] = (float) values.getDouble(i);
			v[8] = 1;
			matrix.setValues(v);
		}
		return matrix;
	}

	private static Uri toUri(String s) {
		// Empty strings give null, so a map without svg_url is not SVG.
		return s.length() > 0 ? Uri.parse(s) : null;
	}

	public static MapData getDefaultMap() {
		return AppConfig.getInstance().getDefaultMap();
	}

	public String getName() {
		return name;
	}

	public boolean isSvg() {
		return url != null;
	}

	public boolean isValid() {
		// Only SVG maps with a non-empty id count as valid.
		return id.length() > 0 && isSvg();
	}

	/** True when the map belongs to a group whose maps were not fetched yet. */
	public boolean needsGroupFetch() {
		// A map with an empty group id never needs a fetch.
		return groupId.length() > 0 && !AppConfig.getInstance().mapGroups.containsKey(groupId);
	}

	/** A new rect each call: callers offset it. */
	public RectF getBounds() {
		return new RectF(0, 0, width, height);
	}

	public List getPlacemarks() {
		return AppConfig.getInstance().getPlacemarksByGroup(id);
	}

	public PlacemarkGroup rootGroup() {
		// Built on first use and then reused.
		if (rootGroup == null)
			rootGroup = new PlacemarkGroup(this);
		return rootGroup;
	}

	public PlacemarkGroup getRouteLayer() {
		// The route layer is the same object as the root group.
		return rootGroup();
	}
}
