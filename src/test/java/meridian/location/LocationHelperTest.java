/*
 * Runs LocationHelper end to end against a local StubServer that serves site data from stubs/data.
 * Each test opens a site with openSite, which installs that site's AppConfig as the shared
 * instance. It then requests location and calls awaitFix, which polls the helper's fix cache until
 * a fix from the expected source appears. The tests cover the simulated, location-server, MSE and
 * system providers, the dispatcher's one-shot completion rule, the static fix cache and the
 * enabled switch. LocationHelper keeps its cache, best fix and providers in static state, so
 * tearDown resets that state and the AppConfig instance before the next test, and stops the server
 * last.
 */
package meridian.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import meridian.api.UrlBuilder;
import meridian.app2.AppConfig;
import meridian.app2.Site;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private Application app;
    private LocationHelper helper;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets StubServer pick a free port, and the base URL is built from the port it
        // actually bound, so every API URL in the test reaches this server.
        server = StubServer.start(new File("stubs/data"), 0);
        UrlBuilder.setBaseUrl("http://127.0.0.1:" + server.port() + "/api");
        app = RuntimeEnvironment.getApplication();
        helper = new LocationHelper(app);
    }

    @After
    public void tearDown() {
        // The helper is released first; providers, cachedLocations and bestFix are static and
        // outlive it, so they are cleared here or one test's fix would satisfy the next test's
        // awaitFix.
        helper.release();
        LocationHelper.stopProviders();
        LocationHelper.cachedLocations.clear();
        LocationHelper.bestFix = null;
        AppConfig.setInstance(new AppConfig());
        server.stop();
    }

    /** Opens the site as the server sends it: JSON, or a zip holding app.xml and appdata.json. */
    private AppConfig openSite(String id) throws Exception {
        byte[] body = new URL(UrlBuilder.apiUrl("app?id=" + id).toString()).openStream().readAllBytes();
        AppConfig config;
        // A body starting with '{' is parsed as JSON; any other body is treated as a zip, unpacked
        // entry by entry into a fresh temporary folder, and read from disk by AppConfig.
        if (body[0] == '{') {
            config = new AppConfig(new Site(id, id), new JSONObject(new String(body, "UTF-8")), app);
        } else {
            File dir = tmp.newFolder();
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; )
                    Files.copy(zip, new File(dir, e.getName()).toPath());
            }
            config = new AppConfig(new Site(id, id), dir, app);
        }
        // Installing the config as the shared instance is how LocationHelper sees the opened site;
        // tearDown swaps in an empty AppConfig afterwards.
        AppConfig.setInstance(config);
        return config;
    }

    private LocationFix awaitFix(String source) throws InterruptedException {
        // Up to 400 rounds 50 ms apart, about 20 s in all; each round runs pending main-looper
        // work first so posted callbacks can store a fix before the cache is read, and a fix from
        // any other source keeps the loop waiting.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LocationFix fix = LocationHelper.getCachedLocation(app);
            if (fix != null && source.equals(fix.source))
                return fix;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + source + " fix");
    }

    /** A fresh, 5 m accurate GPS fix. */
    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void simulatedProviderDeliversFixAndBroadcast() throws Exception {
        openSite("harbor");
        // Without this preference the harbor site answers through the location server, as the next
        // test shows; forcing it selects the simulated provider instead.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("meridian_force_simulated", true).commit();
        helper.requestLocation(app, 60000, -1);

        LocationFix fix = awaitFix("SIM");
        assertEquals("h1", fix.mapId);
        // The y center only has to land between 70 and 230, while the width must be 100 to within
        // 0.01.
        assertEquals(150f, fix.getCenter().y, 80f);
        assertEquals(100f, fix.getBounds().width(), 0.01f);
        // Besides the cached fix, the helper must announce it with a meridian.LocationUpdated
        // broadcast, which the shadow application records.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "meridian.LocationUpdated".equals(i.getAction())));
    }

    @Test
    public void locationServerProviderDeliversFix() throws Exception {
        openSite("harbor");
        helper.requestLocation(app, 60000, -1);

        // The location-server fix is picked out by its empty source tag.
        LocationFix fix = awaitFix("");
        assertEquals("h1", fix.mapId);
        // A 16-unit square centered on (200, 150).
        assertEquals(new RectF(192, 142, 208, 158), fix.getBounds());
    }

    @Test
    public void mseProviderLogsInAndDeliversFix() throws Exception {
        openSite("campus");
        helper.requestLocation(app, 60000, -1);

        LocationFix fix = awaitFix("MSE");
        assertEquals("c1", fix.mapId);
        // A 32-unit square centered on (60, 40).
        assertEquals(new RectF(44, 24, 76, 56), fix.getBounds());
    }

    @Test
    public void mseLoginIsRetriedAfterServerWasDownAndSendsNameAsXml() throws Exception {
        // The user name holds an ampersand, so the fix awaited at the end can only arrive if the
        // name survives being sent as XML.
        openSite("campus").mseUsername = "R&D";
        // The port is kept so the restarted server answers at the address the base URL still
        // names.
        int port = server.port();
        server.stop();
        helper.requestLocation(app, 60000, -1);
        // The latch opens only after every task queued earlier on AsyncTask's serial executor has
        // run, so work the request queued there finishes against the stopped server before the
        // server returns.
        CountDownLatch loginTried = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loginTried::countDown);
        loginTried.await();

        server = StubServer.start(new File("stubs/data"), port);
        shadowOf(Looper.getMainLooper()).idle();
        // The plain idle runs due work; idleFor then advances the main looper's clock by 5 s so a
        // delayed login retry comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("c1", awaitFix("MSE").mapId);
    }

    @Test
    public void providersResumeWhenLoggedInAgainAfterStop() throws Exception {
        openSite("campus");
        ArrayList<LocationFix> fixes = new ArrayList<>();
        // Both providers are built directly rather than through the helper, and the system
        // provider's listener collects its fixes into the list.
        SystemLocationProvider system = new SystemLocationProvider(app);
        system.listener = fixes::add;
        WifiLocationProvider wifi = new WifiLocationProvider(app, "http://127.0.0.1:" + server.port() + "/locate", "harbor");
        // Each provider goes through login, a scan-results broadcast, stop and a second login; the
        // asserts after the loop show the second login brought both back: the system provider
        // still delivers fixes and the Wi-Fi provider is scanning.
        for (LocationProvider provider : new LocationProvider[] { system, wifi }) {
            provider.login();
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            provider.stop();
            provider.login();
        }

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(47.6553, -122.3035));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SYS", fixes.get(0).source);
        assertTrue(wifi.scanning);
    }

    @Test
    public void systemProviderDeliversFixOnGeoreferencedMap() throws Exception {
        openSite("campus");
        // Turning off allow_mse keeps the campus site from using MSE, so the system provider is
        // the one that answers.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("allow_mse", false).commit();
        helper.requestLocation(app, 60000, -1);

        // simulateLocation hands this GPS location to registered listeners, and the provider must
        // map it onto georeferenced map c1 near (100, 60).
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(47.6553, -122.3035));

        LocationFix fix = awaitFix("SYS");
        assertEquals("c1", fix.mapId);
        assertEquals(100f, fix.getCenter().x, 1f);
        assertEquals(60f, fix.getCenter().y, 1f);
    }

    @Test
    public void dispatcherCompletesOneShotRequestOnlyOnFreshAccurateFix() {
        // Registers the single active request the dispatcher is expected to complete.
        helper.requestLocation(app, 60000, -1);
        LocationDispatcher dispatcher = new LocationDispatcher(helper);
        long now = System.currentTimeMillis();

        // Of three fixes, the one 2 minutes old is stale and the fresh one 500 units wide is
        // inaccurate, so only the fresh 10-unit fix ends the request and empties activeRequests.
        dispatcher.onLocationChanged(new LocationFix("c1", new RectF(0, 0, 10, 10), new Date(now - 120000)));
        assertEquals(1, LocationHelper.activeRequests.size());
        dispatcher.onLocationChanged(new LocationFix("c1", new RectF(0, 0, 500, 500), new Date(now)));
        assertEquals(1, LocationHelper.activeRequests.size());
        dispatcher.onLocationChanged(new LocationFix("c1", new RectF(0, 0, 10, 10), new Date(now)));
        assertTrue(LocationHelper.activeRequests.isEmpty());
    }

    @Test
    public void fixCacheSurvivesReleaseAndIsReadBeforeAnyHelper() {
        LocationHelper.cachedLocations.add(new LocationFix("c1", new RectF(1, 2, 3, 4), new Date(), "MSE"));
        helper.release();

        // With the static list and best fix nulled, as before any helper exists, getCachedLocation
        // still returns the fix added before release, its source included, so release keeps it
        // somewhere outside these statics.
        LocationHelper.cachedLocations = null;
        LocationHelper.bestFix = null;
        LocationFix fix = LocationHelper.getCachedLocation(app);
        assertNotNull(fix);
        assertEquals(new RectF(1, 2, 3, 4), fix.getBounds());
        assertEquals("MSE", fix.source);
    }

    @Test
    public void disabledLocationStartsNoProvider() throws Exception {
        openSite("campus");
        // The enabled flag is static, so finally turns it back on even if the assertion fails, and
        // later tests are not left with location disabled.
        LocationHelper.setEnabled(false);
        try {
            helper.requestLocation(app, 60000, -1);
            assertFalse(LocationHelper.running);
        } finally {
            LocationHelper.setEnabled(true);
        }
    }
}
