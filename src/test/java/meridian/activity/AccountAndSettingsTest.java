/*
 * Robolectric tests of signing in and out on the campus site and of the settings switch that stops
 * system location on the harbor site. Each test opens a site with the inherited open, builds the
 * screen, and drives it through its fragment's handlers or the settings preference. It then polls
 * with waitFor until asynchronous work has settled before asserting. The login fragment's private
 * state is read by reflection, so renaming its fields accountView, updating, or the account view's
 * errorMessage and updating, breaks these tests. The sign-in test also checks the token against
 * the organization's profile URL, first accepted and then refused after sign-out.
 */
package meridian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import meridian.app2.AppConfig;
import meridian.location.LocationHelper;
import meridian.session.LoginManager;
import meridian.session.Organization;

@RunWith(RobolectricTestRunner.class)
public class AccountAndSettingsTest extends SiteTestBase {

  /**
   * Reads the fragment's accountView field, then that view's errorMessage field, by reflection. An
   * error counts as shown only when the message is non-null and non-empty, so an empty string
   * reads as no error.
   */
  static boolean errorShown(LoginFragment fragment) {
    String error = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "accountView"), "errorMessage");
    return error != null && error.length() > 0;
  }

  /** What the organization's profile URL answers to the token. */
  static int profileStatus(String token) throws Exception {
    // A new connection is opened on each call, so when waitFor polls this it sees the server's
    // current answer every time.
    HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.getInstance().organization.userInfoUrl.toString()).openConnection();
    connection.setRequestProperty("Authorization", "Bearer " + token);
    // getResponseCode sends the request and returns the HTTP status: the test expects 200 while
    // the token is live and 401 once it is refused.
    return connection.getResponseCode();
  }

  @Test
  public void signInRejectsABadPasswordAcceptsAGoodOneThenSignsOut() throws Exception {
    open("campus");
    final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    final LoginFragment fragment = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

    // A wrong password must leave an error on the form, no valid session, and the screen still
    // open.
    fragment.onLogin("ada", "wrong");
    waitFor(() -> errorShown(fragment));
    assertTrue(errorShown(fragment));
    assertFalse(LoginManager.getCurrentSession().isAccessValid());
    assertFalse(activity.isFinishing());

    fragment.onLogin("ada", "lovelace");
    // Success shows as the activity finishing with RESULT_OK, so the wait is on isFinishing.
    waitFor(() -> activity.isFinishing());
    assertTrue(LoginManager.getCurrentSession().isAccessValid());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

    // The token is kept before sign-out so that it can still be checked against the server
    // afterwards.
    String token = LoginManager.getCurrentSession().getAccessToken();
    assertEquals(200, profileStatus(token));
    fragment.onLogout();
    // The check goes through a session obtained anew from an Organization built from the
    // configuration's JSON, not through the current session.
    assertTrue(new Organization(AppConfig.getInstance().json.getJSONObject("organization"), context).getSession(context).isLoggedOut());
    // The server's refusal may come after the local sign-out, so the test polls until the token
    // gets 401.
    waitFor(() -> profileStatus(token) == 401);
    assertEquals(401, profileStatus(token));
  }

  /** A sign-in answered while the form is off screen leaves no spinner for its return. */
  @Test
  public void signInAnsweredWhileTheFormIsAwayLeavesNoSpinner() throws Exception {
    open("campus");
    final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    final LoginFragment fragment = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    // The sign-in starts, then the fragment is detached before its reply can be handled.
    fragment.onLogin("ada", "wrong");
    activity.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
    // Runs the detach now instead of on a later looper turn, so the fragment is already off screen
    // when the reply comes.
    activity.getSupportFragmentManager().executePendingTransactions();
    // The fragment's own updating flag turning false shows that the reply was handled while
    // detached.
    waitFor(() -> !(Boolean) ReflectionHelpers.getField(fragment, "updating"));
    activity.getSupportFragmentManager().beginTransaction().attach(fragment).commit();
    activity.getSupportFragmentManager().executePendingTransactions();
    // After reattaching, the account view's updating flag must be false, so no spinner is left
    // over from the request.
    assertFalse((Boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "accountView"), "updating"));
  }

  @Test
  public void systemLocationSwitchedOffStopsTheSystemProvider() throws Exception {
    open("harbor");
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    LocationHelper helper = new LocationHelper(context);
    // Registers a location listener with the system LocationManager; the shadow records it, which
    // the next line uses as the precondition.
    helper.requestLocation(context, 20000L, -1L);
    assertFalse(shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());

    ActivityController<UserPreferenceActivity> controller = Robolectric.buildActivity(UserPreferenceActivity.class).setup();
    PreferenceFragment settings = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    ((CheckBoxPreference) settings.findPreference("allow_system_location")).setChecked(false);
    // Unticking allow_system_location comes before the pause, and the listener must be gone after
    // the pause.
    controller.pause();

    assertTrue(shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());
    // Releases the helper so that its requests do not carry into later tests.
    helper.release();
  }
}
