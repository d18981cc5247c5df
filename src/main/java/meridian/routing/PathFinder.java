/*
 * The constructor builds an adjacency list of hops per RoutePoint: each map edge in both
 * directions, then hops between transport nodes of the same portal on different maps. findPath
 * runs Dijkstra over these hops. Points are keys by identity, so an edge endpoint and a node only
 * connect when they are the same object.
 */
package meridian.routing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import meridian.app2.MapData;
import meridian.app2.TransportLink;

/**
 * Shortest paths in seconds over the maps' routing graphs joined by portals. Walking costs metres
 * (map units / the map's pixels per metre) / WALKING_SPEED; a portal hop costs its fixed seconds plus
 * its per-floor seconds for each level between the two ends.
 */
public final class PathFinder {
    /**
     * Metres per second.
     */
    static final float WALKING_SPEED = 1.3f;

    private static final class Hop {
        final RoutePoint to;
        final float seconds;
        final TransportLink link;

        Hop(RoutePoint to, float seconds, TransportLink link) {
            this.to = to;
            this.seconds = seconds;
            this.link = link;
        }
    }

    /**
     * Identity keys: two equal but distinct RoutePoint objects are separate vertices.
     */
    private final Map<RoutePoint, List<Hop>> hops = new IdentityHashMap<RoutePoint, List<Hop>>();

    PathFinder(Map<String, RoutingData> routingData, Map<String, TransportLink> portals, Map<String, MapData> maps) {
        List<RoutePoint> linked = new ArrayList<RoutePoint>();
        Map<RoutePoint, Float> levels = new IdentityHashMap<RoutePoint, Float>();
        for (RoutingData data : routingData.values()) {
            MapData map = maps.get(data.mapId);
            // A missing map, or one whose pixels per metre is not positive, counts one unit per
            // metre, which also avoids dividing by zero.
            float unitsPerMetre = map != null && map.pixelsPerMeter > 0 ? map.pixelsPerMeter : 1;
            for (RoutePoint[] edge : data.edges) {
                // Example: an edge 13 units long on a map of 10 pixels per metre is 1.3 m, which
                // at 1.3 m/s costs 1 second.
                float seconds = (float) Math.hypot(edge[0].x - edge[1].x, edge[0].y - edge[1].y) / unitsPerMetre / WALKING_SPEED;
                add(edge[0], new Hop(edge[1], seconds, null));
                add(edge[1], new Hop(edge[0], seconds, null));
            }
            for (RoutePoint point : data.nodes) {
                // Only transport nodes whose link id is a known portal can be joined across maps.
                if (point.isTransport() && portals.containsKey(point.linkId)) {
                    linked.add(point);
                    levels.put(point, data.level);
                }
            }
        }
        // Each ordered pair is checked, so a matching pair gets a hop in both directions; the
        // check is quadratic in the number of linked nodes.
        for (RoutePoint a : linked) {
            for (RoutePoint b : linked) {
                if (a != b && a.linkId.equals(b.linkId) && !a.mapId.equals(b.mapId)) {
                    TransportLink link = portals.get(a.linkId);
                    // Example: fixedSeconds 10, perFloorSeconds 5, levels 1 and 3 give 10 + 5 * 2
                    // = 20 seconds.
                    add(a, new Hop(b, link.fixedSeconds + link.perFloorSeconds * Math.abs(levels.get(a) - levels.get(b)), link));
                }
            }
        }
    }

    private void add(RoutePoint from, Hop hop) {
        List<Hop> list = hops.get(from);
        if (list == null)
            hops.put(from, list = new ArrayList<Hop>());
        list.add(hop);
    }

    /**
     * The quickest path from start to whichever target is nearest, ending at that target object;
     * accessibleOnly leaves out portals that are not accessible. Null when start is null or no
     * target can be reached.
     */
    public List findPath(RoutePoint start, List targets, boolean accessibleOnly) {
        if (start == null)
            return null;
        final Map<RoutePoint, Float> cost = new IdentityHashMap<RoutePoint, Float>();
        Map<RoutePoint, RoutePoint> previous = new IdentityHashMap<RoutePoint, RoutePoint>();
        // Entries hold a point and the cost it had when queued.
        PriorityQueue<Object[]> queue = new PriorityQueue<Object[]>(11, (a, b) -> Float.compare((Float) a[1], (Float) b[1]));
        cost.put(start, 0f);
        queue.add(new Object[] { start, 0f });
        while (!queue.isEmpty()) {
            Object[] head = queue.poll();
            RoutePoint point = (RoutePoint) head[0];
            // A stale entry whose point was later reached more cheaply is skipped.
            if ((Float) head[1] > cost.get(point))
                continue;
            // The first target polled is the cheapest reachable one as long as no hop costs less
            // than zero; if start is itself a target the path is just start.
            if (targets.contains(point)) {
                List<RoutePoint> path = new ArrayList<RoutePoint>();
                // Walks predecessors back; start has none, which ends the loop, and the reverse
                // runs start to target.
                for (RoutePoint p = point; p != null; p = previous.get(p))
                    path.add(p);
                Collections.reverse(path);
                return path;
            }
            List<Hop> out = hops.get(point);
            for (int i = 0; out != null && i < out.size(); i++) {
                Hop hop = out.get(i);
                // Only portal hops carry a link, so walking hops are never filtered out.
                if (accessibleOnly && hop.link != null && !hop.link.accessible)
                    continue;
                float c = cost.get(point) + hop.seconds;
                Float known = cost.get(hop.to);
                // A strict comparison keeps the first predecessor found when costs tie.
                if (known == null || c < known) {
                    cost.put(hop.to, c);
                    previous.put(hop.to, point);
                    queue.add(new Object[] { hop.to, c });
                }
            }
        }
        // The queue ran out without reaching any target.
        return null;
    }
}
