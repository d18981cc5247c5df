/*
 * Builds one map's routing graph from a routing_data entry. Each node becomes a RoutePoint that
 * takes this map's id, and the map's level name when it has none of its own, and is kept both in
 * list order and by its id. Each edge then looks up its two ids to pair nodes already built.
 * nearest scans the nodes one by one for the closest point.
 */
package meridian.routing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The routing graph of one map, from an appdata.json routing_data entry:
 * {map_id, level, level_name, nodes:[{id, x, y, link_id, instruction}], edges:[[id, id], ...]}.
 * Edges go both ways.
 */
public final class RoutingData {
    public final String mapId;
    public final float level;
    public final String levelName;
    public final List<RoutePoint> nodes = new ArrayList<RoutePoint>();
    public final Map<String, RoutePoint> nodesById = new HashMap<String, RoutePoint>();
    /** Pairs of joined nodes. */
    public final List<RoutePoint[]> edges = new ArrayList<RoutePoint[]>();

    public RoutingData(JSONObject json) throws JSONException {
        mapId = json.getString("map_id");
        level = (float) json.optDouble("level", 0);
        levelName = json.optString("level_name");
        JSONArray nodeList = json.getJSONArray("nodes");
        for (int i = 0; i < nodeList.length(); i++) {
            RoutePoint point = new RoutePoint(nodeList.getJSONObject(i));
            // The node's own map_id key is overwritten, so every node of this graph reports this
            // map.
            point.mapId = mapId;
            if (point.levelName.length() == 0)
                point.levelName = levelName;
            nodes.add(point);
            // A repeated id replaces the earlier entry in nodesById, but both nodes stay in nodes;
            // the earlier one can still be found by nearest, yet no edge can reach it by id.
            nodesById.put(nodeList.getJSONObject(i).getString("id"), point);
        }
        JSONArray edgeList = json.getJSONArray("edges");
        for (int i = 0; i < edgeList.length(); i++) {
            RoutePoint a = nodesById.get(edgeList.getJSONArray(i).getString(0));
            RoutePoint b = nodesById.get(edgeList.getJSONArray(i).getString(1));
            // An edge naming an id missing from nodes fails the whole map's parse rather than
            // being dropped, so edges only ever join nodes of this map.
            if (a == null || b == null)
                throw new JSONException("edge to an unknown node on map " + mapId);
            edges.add(new RoutePoint[] { a, b });
        }
    }

    /** The node nearest to (x, y), null when the map has none. */
    public RoutePoint nearest(float x, float y) {
        RoutePoint best = null;
        double bestDistance = Double.MAX_VALUE;
        for (RoutePoint point : nodes) {
            // Straight-line distance in map coordinates: from (0, 0), a node at (3, 4) is 5 away
            // and beats one at (6, 0).
            double d = Math.hypot(point.x - x, point.y - y);
            // Strict less-than keeps the earlier node in list order on a tie; with no nodes, best
            // stays null.
            if (d < bestDistance) {
                best = point;
                bestDistance = d;
            }
        }
        return best;
    }
}
