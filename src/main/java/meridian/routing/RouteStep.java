package meridian.routing;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import meridian.app2.Placemark;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of a route: the run of length points from startIndex in the route's shared point list,
 * all on one map, with the text shown for it. From the server the keys are text, start_index and
 * length; the points and destination are set afterwards.
 */
public class RouteStep {
    /**
     * The whole route's points, shared by every step. Each step reads its own slice through
     * startIndex and length.
     */
    public List points = new ArrayList();
    public String text = "";
    public int startIndex;
    public int length;
    public Placemark destination;

    public RouteStep() {
    }

    public RouteStep(JSONObject json) throws JSONException {
        text = json.optString("text");
        startIndex = json.getInt("start_index");
        length = json.getInt("length");
    }

    /** This step's points. */
    public List<RoutePoint> getPoints() {
        // The end is clamped: with 10 points, start 8 and length 5 give points 8 and 9. The result
        // is a new list. A startIndex past the end throws.
        return new ArrayList<RoutePoint>(points.subList(startIndex, Math.min(points.size(), startIndex + length)));
    }

    public List<RoutePoint> getPath() {
        return getPoints();
    }

    public String getMapId() {
        // Throws when startIndex is outside the point list.
        return ((RoutePoint) points.get(startIndex)).mapId;
    }

    /** The rest of the route on this step's map, as polylines, drawn apart from the step itself. */
    public List<List<RoutePoint>> getSegments() {
        List<List<RoutePoint>> segments = new ArrayList<List<RoutePoint>>();
        String mapId = getMapId();
        List<RoutePoint> run = null;
        for (int i = 0; i + 1 < points.size(); i++) {
            RoutePoint a = (RoutePoint) points.get(i), b = (RoutePoint) points.get(i + 1);
            // A segment i to i+1 belongs to the step only when both ends are inside it. Start 2
            // with length 3 covers the segments 2-3 and 3-4.
            boolean inStep = i >= startIndex && i + 1 < startIndex + length;
            // A step segment or a segment touching another map ends the current run, so each run
            // is one unbroken polyline.
            if (inStep || !a.mapId.equals(mapId) || !b.mapId.equals(mapId)) {
                run = null;
                continue;
            }
            if (run == null) {
                run = new ArrayList<RoutePoint>();
                run.add(a);
                segments.add(run);
            }
            run.add(b);
        }
        return segments;
    }

    public List<List<RoutePoint>> getOtherPaths() {
        return getSegments();
    }

    /** A new rectangle around this step's points. */
    public RectF getBounds() {
        RectF bounds = null;
        for (RoutePoint point : getPoints()) {
            if (bounds == null)
                bounds = new RectF(point.x, point.y, point.x, point.y);
            else
                bounds.union(point.x, point.y);
        }
        // A step with no points gives an empty rectangle at the origin.
        return bounds != null ? bounds : new RectF();
    }

    public float getCenterX() {
        return getBounds().centerX();
    }

    public float getCenterY() {
        return getBounds().centerY();
    }

    /** Direction from the step's first to its last point, in radians clockwise from the map's up; 0 for a single point. */
    public float getBearing() {
        List<RoutePoint> path = getPoints();
        // Throws for a step with no points.
        RoutePoint first = path.get(0), last = path.get(path.size() - 1);
        if (first.x == last.x && first.y == last.y)
            return 0;
        // atan2(dx, -dy): with y growing downward, straight up gives 0 and right gives pi/2.
        return (float) Math.atan2(last.x - first.x, first.y - last.y);
    }

    public float getHeading() {
        return getBearing();
    }

    /** The step that reaches the destination, whose pin is shown. */
    public boolean isActive() {
        // True for any step whose range reaches or passes the last point.
        return startIndex + length >= points.size();
    }
}
