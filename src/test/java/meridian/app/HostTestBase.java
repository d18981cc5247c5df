package meridian.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import meridian.api.UrlBuilder;
import meridian.app2.AppConfig;
import meridian.app2.Site;
import server.StubServer;

/** Starts the stand-in server with the sample data and points the app's API at it. */
public abstract class HostTestBase {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port; the API base URL follows it.
        server = StubServer.start(new File("stubs/data"), 0);
        UrlBuilder.setBaseUrl("http://127.0.0.1:" + server.port() + "/api");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        // The next test starts with no site open.
        AppConfig.setInstance(new AppConfig());
    }

    /** Runs the main looper while background requests finish, until the condition holds (about 10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Unlike a check-first loop, this always runs the looper before checking. On timeout it
        // runs the looper once more and returns, leaving the failure to the test's assertion.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The views of the given type under the root, depth first. */
    protected static <T> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // The root itself counts, and it comes first in the list.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** The shown rows of a list of places. */
    protected static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        // A list with no adapter gives no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            names.add(((Site) list.getAdapter().getItem(i)).name);
        return names;
    }

    /**
     * Static, so it keeps falling across tests: the first fix is 49.5 m, then 49, 48.5 and so on.
     */
    private static float accuracy = 50;

    /**
     * A GPS fix near the sample sites, each more accurate than the last: the nearby list searches again
     * within 7 s only for a more accurate fix, and that throttle is static, shared by the tests of this JVM.
     */
    protected void setLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy -= 0.5f);
        location.setTime(System.currentTimeMillis());
        // Handed to the listeners registered with the shadowed LocationManager.
        shadowOf((LocationManager) app.getSystemService("location")).simulateLocation(location);
    }
}
