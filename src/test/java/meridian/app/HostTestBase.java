package meridian.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import meridian.api.UrlBuilder;
import server.StubServer;

/** Starts the stand-in server with the sample data and points the app's API at it. */
public abstract class HostTestBase {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(new File("stubs/data"), 0);
        UrlBuilder.setBaseUrl("http://127.0.0.1:" + server.port() + "/api");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper while background requests finish, until the condition holds (about 10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** A GPS fix near the sample sites. */
    protected void setLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService("location")).simulateLocation(location);
    }
}
