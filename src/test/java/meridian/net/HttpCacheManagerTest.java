/*
 * Tests HttpCacheManager's two paths against a local StubServer. The first is enqueue: a
 * DataCallback parses each response, says whether a cached copy may stand, and decides what is
 * cached. The second is load, which returns a ResponseHandler's result on the calling thread. The
 * tests cover caching across a server outage, error responses, app-request headers, a retry after
 * a refused connection, and the pending state while load waits for a network. Each restart of the
 * server picks a new free port, so the base URL is reset after every start.
 */
package meridian.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import meridian.api.UrlBuilder;
import meridian.app2.Site;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpCacheManagerTest {
  StubServer server;
  Context context;

  /** Parses JSON; fresh=true lets a cached response stand without the network. */
  static final class Callback implements DataCallback {
    /**
     * validate returns this flag as is, so it alone decides whether a cached response is accepted
     * without going to the network.
     */
    final boolean fresh;
    CachedResponse response;
    Object result;

    Callback(boolean fresh) {
      this.fresh = fresh;
    }

    public Object parse(CachedResponse response) {
      return response.getJson();
    }

    public boolean validate(CachedResponse response, Object result) {
      return fresh;
    }

    /**
     * Recording the response here is what ends fetch's polling loop, so shouldCache doubles as the
     * completion signal; only successful responses are kept in the cache.
     */
    public boolean shouldCache(CachedResponse response, Object result) {
      this.response = response;
      this.result = result;
      return response.isSuccess();
    }
  }

  @Before
  public void start() throws IOException {
    server = StubServer.start(new File("stubs/data"), 0);
    UrlBuilder.setBaseUrl("http://127.0.0.1:" + server.port() + "/api");
    context = RuntimeEnvironment.getApplication();
  }

  @After
  public void stop() {
    server.stop();
  }

  /**
   * Up to 1000 rounds 10 ms apart, about 10 s, running main-looper work each round; if nothing
   * arrives, the callback comes back with a null response and the caller's first assertion fails
   * on it.
   */
  private static Callback fetch(HttpCacheManager manager, String url, boolean fresh) throws InterruptedException {
    Callback callback = new Callback(fresh);
    manager.enqueue(url, callback);
    for (int i = 0; i < 1000 && callback.response == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return callback;
  }

  @Test
  public void fetchesCachesAndReportsServerErrors() throws Exception {
    HttpCacheManager manager = new HttpCacheManager(context);
    Callback page = fetch(manager, "pages/hours?id=campus", false);
    assertTrue(page.response.isSuccess());
    assertEquals("Opening Hours", page.response.getJson().getString("title"));

    // with the server gone, a fresh cached copy still answers
    server.stop();
    // With fresh set, validate accepts the copy the first fetch cached, so this answer comes from
    // the cache while no server is listening.
    Callback cached = fetch(manager, "pages/hours?id=campus", true);
    assertTrue(cached.response.isSuccess());
    assertEquals("Opening Hours", cached.response.getJson().getString("title"));
    // The new server binds another free port, so the base URL has to follow it.
    server = StubServer.start(new File("stubs/data"), 0);
    UrlBuilder.setBaseUrl("http://127.0.0.1:" + server.port() + "/api");

    // a 403 carries the server's message; the error response has no body
    Callback refused = fetch(manager, "devices/whitelist_ip?code=NOPE", false);
    assertFalse(refused.response.isSuccess());
    // The error response's text is empty because it carries no body; the server's message is
    // reachable only through throwError.
    assertEquals("", refused.response.toString());
    try {
      refused.response.throwError();
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage(), e instanceof IOException && e.getMessage().contains("That code is not known"));
    }
  }

  @Test
  public void appRequestHeadersUpdateTheSite() throws Exception {
    Site site = new Site("campus", "");
    site.domain = "campuslib";
    // The built URL starts with id, domain and a mac parameter; parseHeaders then takes the site
    // name from the response headers and leaves the domain as it was.
    String url = AppDataManager.buildAppUrl(context, site);
    assertTrue(url, url.startsWith("app?id=campus&domain=campuslib&mac="));

    Callback app = fetch(new HttpCacheManager(context), url, false);
    AppDataManager.parseHeaders(site, app.response.getHeaders());
    assertEquals("Campus Library", site.name);
    assertEquals("campuslib", site.domain);
  }

  /** Parses JSON for load(); a cached copy never stands. */
  static final ResponseHandler JSON = new ResponseHandler() {
    // Refusing every cached copy means each load in these tests goes to the network.
    public boolean validate(CachedResponse response) {
      return false;
    }

    public Object parse(CachedResponse response) {
      return response.getJson();
    }
  };

  @Test
  public void loadAfterARefusedConnectionTriesAgain() throws Exception {
    HttpCacheManager manager = new HttpCacheManager(context);
    // The first load fails with an IOException on the refused connection; after the restart the
    // same manager must fetch again instead of keeping that failure.
    server.stop();
    try {
      manager.load("pages/hours?id=campus", JSON);
      fail();
    } catch (IOException e) {
      // connection refused
    }
    server = StubServer.start(new File("stubs/data"), 0);
    UrlBuilder.setBaseUrl("http://127.0.0.1:" + server.port() + "/api");
    assertNotNull(manager.load("pages/hours?id=campus", JSON));
  }

  @Test
  public void pendingAnswersWhileALoadWaitsForTheNetwork() throws Exception {
    final HttpCacheManager manager = new HttpCacheManager(context);
    // With no active network, load waits before fetching; the loop below gives isPending up to 2 s
    // to report the URL as in flight, and join then waits for the load to finish.
    shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    Thread load = new Thread(new Runnable() {
      public void run() {
        try {
          manager.load("pages/hours?id=campus", JSON); // waits 3 s for a network first
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    });
    load.start();
    long start = System.currentTimeMillis();
    boolean pending = false;
    while (!pending && System.currentTimeMillis() - start < 2000) {
      pending = manager.isPending("pages/hours?id=campus");
    }
    assertTrue(pending);
    load.join();
  }
}
