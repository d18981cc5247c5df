/*
 * Checks on-device path finding over the harbor site. load builds an AppConfig from a site folder,
 * and the tests then read RouteCalculator.instance to turn placemarks into route points. Its
 * pathFinder searches between those points, optionally keeping to accessible links. portal finds
 * where a path changes maps, which tells the stairs route from the elevator route.
 */
package meridian.routing;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import meridian.app2.AppConfig;
import meridian.app2.Site;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On-device routing over the sample site's two maps, joined by a stairs and an elevator portal. */
@RunWith(RobolectricTestRunner.class)
public class RouteCalculatorTest {
    private AppConfig config;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void load(File dir) {
        config = new AppConfig(new Site("harbor", ""), dir, RuntimeEnvironment.getApplication());
    }

    @Before
    public void loadSite() {
        load(new File("stubs/data/sites/harbor/app"));
    }

    /**
     * Routes to a single target; assertSame requires the path to end on that very target object,
     * not an equal copy.
     */
    private List route(String from, String to, boolean accessibleOnly) {
        RouteCalculator rc = RouteCalculator.instance;
        RoutePoint target = rc.pointForPlacemark(config.placemarks.get(to));
        List path = rc.pathFinder.findPath(rc.pointForPlacemark(config.placemarks.get(from)), Collections.singletonList(target), accessibleOnly);
        assertSame(target, path.get(path.size() - 1));
        return path;
    }

    /**
     * Walks consecutive pairs and returns the link id of the first point whose successor lies on
     * another map; for points on h1, h1 (link stairs), h2, h2 it returns stairs, and a path that
     * stays on one map gives null.
     */
    private static String portal(List path) {
        for (int i = 0; i + 1 < path.size(); i++) {
            RoutePoint a = (RoutePoint) path.get(i), b = (RoutePoint) path.get(i + 1);
            if (!a.mapId.equals(b.mapId))
                return a.linkId;
        }
        return null;
    }

    @Test
    public void routeCrossesToTheOtherMapByTheQuickestPortal() {
        List path = route("entrance", "gallery", false);
        assertEquals("h1", ((RoutePoint) path.get(0)).mapId);
        assertEquals("h2", ((RoutePoint) path.get(path.size() - 1)).mapId);
        assertEquals("stairs", portal(path));
    }

    @Test
    public void accessibleOnlyAvoidsTheStairs() {
        // The elevator must be chosen in both directions, so accessibility is checked on the
        // portal whichever map the route starts from.
        assertEquals("elevator", portal(route("entrance", "gallery", true)));
        assertEquals("elevator", portal(route("gallery", "entrance", true)));
    }

    @Test
    public void noRouteWhenOnlyInaccessiblePortalsJoinTheMaps() throws Exception {
        File dir = folder.newFolder();
        String data = new String(Files.readAllBytes(new File("stubs/data/sites/harbor/app/appdata.json").toPath()), "UTF-8");
        // Every "accessible": true in appdata.json becomes false; the match is on exact text, so
        // different spacing in the file would leave it unchanged.
        Files.write(new File(dir, "appdata.json").toPath(), data.replace("\"accessible\": true", "\"accessible\": false").getBytes("UTF-8"));
        load(dir);
        RouteCalculator rc = RouteCalculator.instance;
        List targets = Collections.singletonList(rc.pointForPlacemark(config.placemarks.get("gallery")));
        // With accessibleOnly set and no accessible portal left, findPath returns null rather than
        // a partial path.
        assertNull(rc.pathFinder.findPath(rc.pointForPlacemark(config.placemarks.get("entrance")), targets, true));
    }
}
