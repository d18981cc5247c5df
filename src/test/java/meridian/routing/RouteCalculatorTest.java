package meridian.routing;

import static org.junit.Assert.*;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.util.Collections;
import java.util.List;

import meridian.app2.AppConfig;
import meridian.app2.Site;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On-device routing over the sample site's two maps, joined by a stairs and an elevator portal. */
@RunWith(RobolectricTestRunner.class)
public class RouteCalculatorTest {
    private AppConfig config;

    @Before
    public void loadSite() {
        Context context = ApplicationProvider.getApplicationContext();
        Site site = new Site();
        site.id = "harbor";
        config = new AppConfig(site, new File("stubs/data/sites/harbor/app"), context);
    }

    private List route(String from, String to, boolean accessibleOnly) {
        RouteCalculator rc = RouteCalculator.instance;
        RoutePoint target = rc.pointForPlacemark(config.placemarks.get(to));
        List path = rc.pathFinder.findPath(rc.pointForPlacemark(config.placemarks.get(from)), Collections.singletonList(target), accessibleOnly);
        assertSame(target, path.get(path.size() - 1));
        return path;
    }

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
        assertEquals("elevator", portal(route("entrance", "gallery", true)));
        assertEquals("elevator", portal(route("gallery", "entrance", true)));
    }
}
