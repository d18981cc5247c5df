/*
 * Builds AccountView with the campus config installed and wires its listener to
 * LoginManager.loginWithCredentials. It types a name and password and presses the sign-in button,
 * then polls the main looper until the login listener fires. Finally it collects every text on the
 * switcher's current screen. A second test builds the view with no config installed.
 */
package meridian.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import meridian.api.UrlBuilder;
import meridian.app2.AppConfig;
import meridian.app2.Site;
import meridian.session.LoginListener;
import meridian.session.LoginManager;
import meridian.session.SessionLink;
import meridian.session.UserSession;
import meridian.util.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meridian.app.HostTestBase;

/** The campus organization's sign-in form, signing in against the stand-in server as LoginFragment does. */
@RunWith(RobolectricTestRunner.class)
public class AccountViewTest extends HostTestBase {

    /**
     * A depth-first walk that adds the text of every TextView, including subclasses such as
     * buttons, in child order.
     */
    static void texts(View view, List<String> out) {
        if (view instanceof TextView)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void signInFormHandsOverTheCredentialsAndThenShowsTheUser() throws Exception {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        AppConfig.setInstance(new AppConfig(new Site("campus", "Campus Library"), DeviceInfo.fetchJson(UrlBuilder.apiUrl("app?id=campus"), false), activity));
        final AccountView view = new AccountView(activity);
        // An array so the anonymous listener can set the flag; it is set on success and on error
        // alike, so the poll ends either way and an error shows up as failed assertions.
        final boolean[] done = new boolean[1];
        view.setListener(new AccountListener() {
            public void onLogin(String name, String password) {
                LoginManager.loginWithCredentials(activity, name, password, new LoginListener() {
                    public void onSuccess(UserSession session) { done[0] = true; view.setUpdating(false); }
                    public void onError(Exception error) { done[0] = true; view.setErrorMessage(error.getMessage()); }
                }, null);
            }
            public void onLogout() {}
            public void onOrganizationSelected(SessionLink link) {}
        });
        activity.setContentView(view);
        view.setUpdating(false);

        assertEquals("Card holder", view.emailField.getHint().toString());
        view.emailField.setText("ada");
        view.passwordField.setText("lovelace");
        ((ViewGroup) view.passwordField.getParent()).getChildAt(3).performClick(); // the sign-in button
        // The password field is cleared as soon as sign-in is pressed, before the server answers.
        assertEquals("", view.passwordField.getText().toString());
        // Up to 500 rounds of 20 ms, about ten seconds; each round idles the main looper so
        // callbacks posted by the login can run.
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<String> shown = new ArrayList<String>();
        // The view's first child is a ViewSwitcher, and its current screen after sign-in must be a
        // ScrollView.
        View screen = ((ViewSwitcher) view.getChildAt(0)).getCurrentView();
        texts(screen, shown);
        assertTrue(screen instanceof ScrollView);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Member", "Ada Lovelace", "ada@campus.example", "My loans")));
    }

    @Test
    public void formIsBuiltBeforeAnySiteIsOpen() {
        // With no shared config, the password hint is "Password"; with the campus config the name
        // field's hint is "Card holder".
        AppConfig.setInstance(null);
        AccountView view = new AccountView(Robolectric.setupActivity(Activity.class));
        assertEquals("Password", view.passwordField.getHint().toString());
    }
}
