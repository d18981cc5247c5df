/*
 * Exercises sign-in through LoginManager and UserSession against a local StubServer, after start
 * installs the campus site's AppConfig fetched from that server. An Answer collects the success or
 * error that one update reports, and await idles the main looper until it is set. A
 * local-broadcast receiver counts session-update broadcasts into updates. The tests cover bad and
 * good passwords, an inbox refresh, session freshness and logout, and an update task started
 * without a context.
 */
package meridian.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import meridian.api.UrlBuilder;
import meridian.app2.AppConfig;
import meridian.app2.Site;
import meridian.util.DeviceInfo;
import server.StubServer;

/** Sign-in through LoginManager against the stand-in's organization URLs. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
  StubServer server;
  Context context;
  int updates;

  /** Collects the one answer an update gives. */
  static final class Answer implements LoginListener, SessionCallback {
    /**
     * Implementing both listener interfaces lets one Answer serve LoginManager calls and a
     * SessionUpdateTask alike; onSessionLoaded is routed to onSuccess.
     */
    UserSession session;
    Exception error;
    boolean done;

    public void onSuccess(UserSession session) {
      this.session = session;
      done = true;
    }

    public void onError(Exception error) {
      this.error = error;
      done = true;
    }

    public void onSessionLoaded(UserSession session) {
      onSuccess(session);
    }
  }

  @Before
  public void start() throws Exception {
    server = StubServer.start(new File("stubs/data"), 0);
    UrlBuilder.setBaseUrl("http://127.0.0.1:" + server.port() + "/api");
    context = RuntimeEnvironment.getApplication();
    // The app JSON is fetched synchronously before each test, so every test starts with the campus
    // config installed.
    JSONObject app = DeviceInfo.fetchJson(UrlBuilder.apiUrl("app?id=campus"), false);
    AppConfig.setInstance(new AppConfig(new Site("campus", "Campus Library"), app, context));
    // JUnit builds a new test instance per test, so updates starts at zero each time and counts
    // only that test's broadcasts.
    LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context c, Intent intent) {
        updates++;
      }
    }, new IntentFilter("com.meridian.session_update"));
  }

  @After
  public void stop() {
    server.stop();
  }

  /**
   * Up to 500 rounds 20 ms apart, about 10 s; if no answer comes it returns quietly, leaving
   * session and error null for the assertions to catch.
   */
  private static void await(Answer answer) throws InterruptedException {
    for (int i = 0; i < 500 && !answer.done; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void signInWithGoodPasswordLoadsProfileAndBadPasswordFails() throws Exception {
    Answer bad = new Answer();
    LoginManager.loginWithCredentials(context, "ada", "wrong", bad, null);
    await(bad);
    assertEquals("Wrong user name or password.", bad.error.getMessage());
    // A failed sign-in leaves the current session logged out.
    assertTrue(LoginManager.getCurrentSession().isLoggedOut());

    Answer good = new Answer();
    LoginManager.loginWithCredentials(context, "ada", "lovelace", good, null);
    await(good);
    assertNull(good.error);
    assertEquals("Ada Lovelace", good.session.name);
    assertEquals("Member", good.session.badge);
    assertEquals("My loans", good.session.links.get(0).title);
    assertTrue(good.session.isAccessValid());
    assertEquals(2, updates); // HomeFragment2 hears each update through the local broadcast

    Answer inbox = new Answer();
    LoginManager.updateInboxAsync(context, inbox, null);
    await(inbox);
    // inboxCount is held as a string, so it is compared with "2".
    assertEquals("2", inbox.session.inboxCount);
  }

  @Test
  public void sessionStaysFreshForMinutesAndLogoutWithoutTokenSignsOut() throws Exception {
    UserSession session = LoginManager.getCurrentSession();
    session.setCredentials("ada", "lovelace");
    assertTrue(session.loginWithPassword(context));
    // Back-dating the last refresh by 5 minutes, 300000 ms, must still leave the session fresh.
    ReflectionHelpers.setField(session, "lastRefreshTime", System.currentTimeMillis() - 5 * 60 * 1000);
    assertFalse(session.needsRefresh());

    // an expired access token reaches logout as null; the refresh token and the cached file go too
    session.logout(context, null);
    assertTrue(session.isLoggedOut());
    // Once logout has removed the cached session file, restoreSession has nothing to read and
    // returns null.
    assertNull(UserSession.restoreSession(session.org, context));
  }

  @Test
  public void updateWithoutAContextReportsItsError() throws Exception {
    // The task gets a listener and a session but no context, so its parameter check fails and the
    // error reaches the listener through onError.
    SessionUpdateTask task = new SessionUpdateTask();
    Answer answer = new Answer();
    task.listener = answer;
    task.session = LoginManager.getCurrentSession();
    task.execute();
    await(answer);
    assertEquals("Invalid Update Task Paramaters!", answer.error.getMessage());
  }
}
