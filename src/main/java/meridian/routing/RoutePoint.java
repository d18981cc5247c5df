package meridian.routing;

import android.graphics.PointF;

import org.json.JSONObject;

/**
 * One node of a route or of a map's routing graph: a position on a map. A node with a link id is a
 * portal end (stairs, elevator, ...); nodes on other maps with the same link id are its other ends.
 * Equality is identity: a route ends at the very node object picked as a target.
 */
public class RoutePoint {
    public float x;
    public float y;
    public String mapId;
    /**
     * optString never gives null, so isTransport can call length() directly.
     */
    public String linkId;
    public String instruction;
    public String levelName;

    /** Keys x, y, map_id, link_id, instruction, level_name; the strings default to "". */
    public RoutePoint(JSONObject json) {
        x = (float) json.optDouble("x", 0);
        y = (float) json.optDouble("y", 0);
        mapId = json.optString("map_id");
        linkId = json.optString("link_id");
        instruction = json.optString("instruction");
        levelName = json.optString("level_name");
    }

    /**
     * True for any non-empty link id, even one that names no known portal.
     */
    public boolean isTransport() {
        return linkId.length() > 0;
    }

    public PointF toPointF() {
        return new PointF(x, y);
    }
}
