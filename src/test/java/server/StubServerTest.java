package server;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.util.List;

import meridian.api.UrlBuilder;
import meridian.app2.AppConfig;
import meridian.app2.Site;
import meridian.net.AppDataManager;
import meridian.net.AppParseException;
import meridian.net.CachedResponse;
import meridian.net.DataCallback;
import meridian.net.HttpCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The stand-in server answers the app's site config requests as the app's fetch code reads them. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {
    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(new File("stubs/data"), 0);
        UrlBuilder.setBaseUrl("http://127.0.0.1:" + server.port() + "/api");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Fetches app?id= through HttpCacheManager and hands the zip to AppDataManager, as AppFragment does, harbor being current. */
    private Object[] load(final Site site) throws Exception {
        final Object[] result = new Object[2];
        new HttpCacheManager(context).enqueue(AppDataManager.buildAppUrl(context, site), new DataCallback() {
            public Object parse(CachedResponse response) throws AppParseException {
                try {
                    return AppDataManager.loadApp(context, site, "harbor", response);
                } catch (Exception e) {
                    throw new AppParseException();
                }
            }

            public boolean validate(CachedResponse response, Object parsed) {
                return false;
            }

            public boolean shouldCache(CachedResponse response, Object parsed) {
                result[0] = response;
                result[1] = parsed;
                return false;
            }
        });
        for (long end = System.currentTimeMillis() + 20000; result[0] == null && System.currentTimeMillis() < end; Thread.sleep(20))
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no answer", result[0]);
        return result;
    }

    /** As AppFragment does on each start: the zip comes once, then an empty body while the kept App-Hash matches. */
    @Test
    public void siteZipIsSentAgainOnlyWhenItsHashDiffers() throws Exception {
        Site harbor = new Site("harbor", "");
        Object[] first = load(harbor);
        AppConfig config = (AppConfig) first[1];
        assertEquals("Harbor Hall", harbor.name);
        assertEquals("Sea Gallery", config.placemarks.get("gallery").name);
        AppDataManager.replaceUnpacked(config);

        String url = AppDataManager.buildAppUrl(context, harbor);
        assertTrue(url, url.contains("&my_hash=" + ((List) ((CachedResponse) first[0]).getHeaders().get("App-Hash")).get(0)));
        Object[] second = load(harbor);
        assertEquals(0, ((CachedResponse) second[0]).getBody().length);
        assertNull(second[1]);
        assertEquals("harborhall", harbor.domain);
    }
}
