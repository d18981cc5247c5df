package meridian.activity;

import android.content.Context;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import meridian.api.UrlBuilder;
import meridian.app2.AppConfig;
import meridian.app2.Site;
import meridian.location.LocationHelper;
import meridian.net.AppDataManager;
import meridian.net.AppParseException;
import meridian.net.CachedResponse;
import meridian.net.HttpCacheManager;
import meridian.net.ResponseHandler;
import server.StubServer;

/** Starts the stand-in server and makes a site's config current, as the app does when it opens a site. */
public abstract class SiteTestBase {
  StubServer server;
  Context context;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the server choose a free port; the base URL is then built from the port it
    // reports.
    server = StubServer.start(new File("stubs/data"), 0);
    UrlBuilder.setBaseUrl("http://127.0.0.1:" + server.port() + "/api");
    context = RuntimeEnvironment.getApplication();
    // location runs in statics, which outlive the application of an earlier test
    ReflectionHelpers.setStaticField(LocationHelper.class, "running", Boolean.FALSE);
    ReflectionHelpers.setStaticField(LocationHelper.class, "providerKey", null);
    List providers = ReflectionHelpers.getStaticField(LocationHelper.class, "providers");
    // The static list is emptied in place rather than replaced.
    if (providers != null) providers.clear();
    ReflectionHelpers.setStaticField(LocationHelper.class, "cachedLocations", null);
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** Loads the site's config from the server (JSON for standard UI, zip otherwise) and makes it current. */
  AppConfig open(String siteId) throws Exception {
    // The site needs only its id for the request; its name is left empty.
    final Site site = new Site(siteId, "");
    AppConfig config = (AppConfig) new HttpCacheManager(context).load(AppDataManager.buildAppUrl(context, site),
        new ResponseHandler() {
          public boolean validate(CachedResponse response) {
            return false;
          }

          public Object parse(CachedResponse response) throws AppParseException {
            try {
              // No JSON body means the config arrived as the zip of a custom-UI site.
              if (response.getJson() == null)
                return AppDataManager.loadApp(context, site, "", response);
              // The headers are applied to the site before the config is built from the JSON.
              AppDataManager.parseHeaders(site, response.getHeaders());
              return new AppConfig(site, response.getJson(), context);
            } catch (Exception e) {
              // Any failure on either path, the zip or the JSON, surfaces as AppParseException,
              // and the cause is not kept.
              throw new AppParseException();
            }
          }
        });
    // Made current so activities started afterwards read this site's config.
    AppConfig.setInstance(config);
    return config;
  }

  /** Runs the main looper, where background results arrive, until the condition holds (at most about 10 s). */
  static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
    // 200 rounds of 50 ms is about 10 s. When time runs out the loop simply returns, so the test's
    // next assertion reports the failure. A condition that already holds runs no looper at all.
    for (int i = 0; i < 200 && !condition.call(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(50);
    }
  }
}
