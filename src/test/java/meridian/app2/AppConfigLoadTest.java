/*
 * Loads two site configurations from a StubServer that serves the stubs/data folder, and checks
 * the parsed AppConfig fields. One site answers with JSON and the other with a zip. Before each
 * test, start launches a fresh server on a port the system picks and points UrlBuilder at it; stop
 * shuts the server down afterwards. Because of this, every URL expected in an assertion is built
 * from server.port(). load fetches through HttpCacheManager with a handler that chooses the parser
 * by the kind of body.
 */
package meridian.app2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import meridian.api.UrlBuilder;
import meridian.net.AppDataManager;
import meridian.net.AppParseException;
import meridian.net.CachedResponse;
import meridian.net.HttpCacheManager;
import meridian.net.ResponseHandler;
import meridian.session.Organization;
import server.StubServer;

/** A site's config fetched from the stand-in server and parsed as AppFragment.buildApp does. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigLoadTest {
  StubServer server;
  Context context;

  @Before
  public void start() throws IOException {
    // Port 0 lets the system choose a free port, so runs never clash on a fixed one; the chosen
    // port is read back through server.port().
    server = StubServer.start(new File("stubs/data"), 0);
    // The base URL is static, so it is set before each test, and buildAppUrl below resolves
    // against this server.
    UrlBuilder.setBaseUrl("http://127.0.0.1:" + server.port() + "/api");
    context = RuntimeEnvironment.getApplication();
  }

  @After
  public void stop() {
    server.stop();
  }

  /** JSON bodies become AppConfig(site, json), zips go through AppDataManager.loadApp. */
  private AppConfig load(final Site site) throws Exception {
    return (AppConfig) new HttpCacheManager(context).load(AppDataManager.buildAppUrl(context, site),
        new ResponseHandler() {
          public boolean validate(CachedResponse response) {
            return false;
          }

          public Object parse(CachedResponse response) throws AppParseException {
            try {
              // A null getJson means the body was not JSON; it is handed to AppDataManager.loadApp
              // with an empty string as the third argument.
              if (response.getJson() == null)
                return AppDataManager.loadApp(context, site, "", response);
              // The Site gets the response headers before it is passed to the AppConfig
              // constructor.
              AppDataManager.parseHeaders(site, response.getHeaders());
              return new AppConfig(site, response.getJson(), context);
            } catch (Exception e) {
              // Any failure from either branch, cast errors included, is rethrown as the
              // AppParseException that parse declares; the original cause is not attached.
              throw new AppParseException();
            }
          }
        });
  }

  @Test
  public void jsonConfigHasThemeMapsPlacemarksFacilitiesAndOrganization() throws Exception {
    // The Site starts with an empty name, so "Campus Library" below can only come from the
    // server's JSON.
    AppConfig config = load(new Site("campus", ""));

    assertEquals("Campus Library", config.site.name);
    assertEquals(Color.parseColor("#145a32"), config.theme.primaryColor);
    MapData floor = config.getDefaultMap();
    assertEquals("c1", floor.id);
    assertTrue(floor.isSvg());
    assertEquals(Arrays.asList(floor), config.getMapsForGroup("library"));
    assertEquals("Front Desk", ((Placemark) config.landmarks.get(0)).name);
    FacilityGroup services = (FacilityGroup) config.facilityGroups.get(0);
    assertEquals("Services", services.getTitle());
    assertEquals("service", ((FacilityGroup) services.subGroups.get(0)).type);
    Organization org = config.organization;
    assertEquals("campus-org", org.orgId);
    // The login URL is absolute against this run's port, so it depends on the base URL set in
    // start.
    assertEquals(Uri.parse("http://127.0.0.1:" + server.port() + "/org/campus-org/token"), org.loginUrl);
    assertNotNull(org.getSession(context));
    assertEquals(Arrays.asList("books", "study room"), config.searchExamples);
  }

  @Test
  public void zipConfigReadsAppXmlThenAppdataJson() throws Exception {
    // "harbor" is served as a zip, so this load runs through AppDataManager.loadApp rather than
    // the JSON constructor.
    AppConfig config = load(new Site("harbor", ""));

    assertEquals("harbor", config.site.id);
    assertEquals("Harbor Hall", config.site.name);
    assertFalse(config.standardUi);
    // app.xml: properties (url entries as Uri), templates, theme, search examples
    assertEquals(Uri.parse("http://127.0.0.1:" + server.port() + "/files/harbor/about.html"), config.properties.get("website"));
    assertTrue(config.templatesById.containsKey("venue"));
    assertEquals(Color.parseColor("#1b4f72"), config.theme.primaryColor);
    assertEquals(Arrays.asList("cafe", "gallery"), config.searchExamples);
    // appdata.json: pages, placemarks, events, maps, routing data, portals
    assertEquals("About Harbor Hall", config.pages.get("about").title);
    assertEquals(4, config.placemarks.size());
    assertEquals("entrance", config.events.get("tour").placemark);
    assertEquals(2, config.getMapsForGroup("hall").size());
    assertFalse(config.maps.get("h2").isSvg());
    assertEquals(2, config.routingData.size());
    assertFalse(config.portals.get("stairs").accessible);
    assertEquals(1, config.mapMode);
    assertEquals(2, config.getPlacemarksByGroup("h2").size());
  }
}
