/*
 * Opens sites through AutoLaunchActivity.createIntent and checks three outcomes. The first is a
 * Wi-Fi sign-in page that blocks secure connections, with a retry over the cell network. The
 * second is the campus site showing four tabs, with back returning to the first. The third is an
 * unknown site id. noProbe resets the static DeviceInfo.probeUrl after each test so a probe set
 * here does not carry into later tests.
 */
package meridian.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TabHost;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowViewGroup;

import meridian.activity.LoginFragment;
import meridian.api.UrlBuilder;
import meridian.app.AutoLaunchActivity;
import meridian.app.HostTestBase;
import meridian.app.R;
import meridian.app2.AppConfig;
import meridian.app2.Site;
import meridian.ids.StringIds;
import meridian.util.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class SiteLoadTest extends HostTestBase {

    @After
    public void noProbe() {
        DeviceInfo.probeUrl = null;
    }

    /**
     * The Site name is left empty; the loaded config supplies it.
     */
    private AutoLaunchActivity open(String siteId) {
        Intent intent = AutoLaunchActivity.createIntent(app, new Site(siteId, ""), null);
        return Robolectric.buildActivity(AutoLaunchActivity.class, intent).setup().get();
    }

    @Test
    public void siteBehindASignInPageOffersARetryThatOpensIt() throws Exception {
        // On Wi-Fi behind a sign-in page: secure connections are cut off and the probe gets a page, not 204.
        final ServerSocket portal = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread cutter = new Thread(() -> {
            try {
                while (true) portal.accept().close();
            } catch (IOException e) {
                // closed
            }
        });
        // A daemon thread, so its endless accept loop cannot keep the JVM alive; closing portal
        // makes accept throw, which ends the loop.
        cutter.setDaemon(true);
        cutter.start();
        UrlBuilder.setBaseUrl("https://127.0.0.1:" + portal.getLocalPort() + "/api");
        // The probe goes over plain HTTP to the working server, so it gets an answer while the
        // secure API does not.
        DeviceInfo.probeUrl = "http://127.0.0.1:" + server.port() + "/api/apps";
        // A connected Wi-Fi network is installed, so the failed load happens on Wi-Fi and the
        // Wi-Fi variant of the prompt is expected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService("connectivity");
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        open("harbor");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(StringIds.mr_prompt_captive_network_wifi_title), shadowOf(dialog).getTitle().toString());

        // Using the cell network instead retries once it is connected.
        UrlBuilder.setBaseUrl("http://127.0.0.1:" + server.port() + "/api");
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // The connectivity broadcast reports the network as up, which starts the retry.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "harbor".equals(AppConfig.getInstance().site.id));
        assertEquals("harbor", AppConfig.getInstance().site.id);
        portal.close();
    }

    /** Robolectric's own TabHost and TabSpec shadows keep tabs apart from the views; the tab test runs the framework's. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    @Test
    @Config(shadows = { RealTabHost.class, RealTabSpec.class })
    public void siteWithMapsFacilitiesAndSignInShowsTheirTabsAndBackGoesHome() throws Exception {
        ActivityController<AutoLaunchActivity> controller = Robolectric.buildActivity(AutoLaunchActivity.class,
                AutoLaunchActivity.createIntent(app, new Site("campus", ""), null)).setup();
        AutoLaunchActivity home = controller.get();
        waitFor(() -> "campus".equals(AppConfig.getInstance().site.id));
        AppFragment site = (AppFragment) home.getSupportFragmentManager().findFragmentByTag("app_container");
        TabHost tabs = site.appView.getTabHost();
        assertEquals(4, tabs.getTabWidget().getTabCount());
        assertEquals(View.VISIBLE, tabs.getTabWidget().getVisibility());
        tabs.setCurrentTabByTag("account");
        ShadowLooper.idleMainLooper();
        // The tab switch adds its fragment only after the main looper has run.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("account") instanceof LoginFragment);
        // Back is handled inside the site by returning to the first tab, so onBackPress returns
        // true.
        assertTrue(site.onBackPress(site));
        assertEquals(0, tabs.getCurrentTab());
        controller.pause().stop(); // the site's location stops, as it does when the app is left
    }

    @Test
    public void unknownSiteShowsTheErrorAndOkClosesIt() throws Exception {
        AutoLaunchActivity home = open("nowhere");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message must be the app_download_error string.
        assertEquals(app.getString(R.string.app_download_error), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("app_container") == null);
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("app_container") != null);
    }
}
