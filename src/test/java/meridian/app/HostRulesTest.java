/*
 * Tests app rules that need no screen flow: the recent list's order, cap and filtering, favorites
 * keyed by site, when a notification tap reopens a site, keeping the GCM registration id, a home
 * fragment picking up a featured section sent later, and the toast for a refused whitelist code.
 * State is read back through shared preferences, settings and the static AppConfig instance, which
 * HostTestBase resets after each test.
 */
package meridian.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import meridian.app2.AppConfig;
import meridian.app2.Site;
import meridian.util.DeviceIdHelper;

@RunWith(RobolectricTestRunner.class)
public class HostRulesTest extends HostTestBase {

    private static Site site(String id, String name) {
        return new Site(id, name);
    }

    @Test
    public void recentsKeepTheNewestFirstWithoutRepeatsOrNamelessSites() throws Exception {
        // Adds s0 to s24 in order, so s24 is the newest before the repeat.
        for (int i = 0; i < 25; i++) AppManager.addRecent(site("s" + i, "Site " + i), app);
        AppManager.addRecent(site("s20", "Site 20"), app);
        AppManager.addRecent(site("s30", ""), app);
        JSONArray saved = new JSONArray(app.getSharedPreferences("RecentPlaces", 0).getString("apps", "[]"));
        // The repeat still took one of the 19 older places, so 19 are kept.
        assertEquals(19, saved.length());
        // Traced: index 0 is the re-added s20, 1 to 4 are s24 down to s21, and 5 to 18 are s19
        // down to s6, so s20 appears once and the nameless s30 not at all.
        assertEquals("s20", saved.getJSONObject(0).getString("id"));
        assertEquals("s24", saved.getJSONObject(1).getString("id"));
        assertEquals("s6", saved.getJSONObject(18).getString("id"));
    }

    @Test
    public void favoriteIsSetAndClearedBySite() {
        Site campus = site("campus", "Campus Library");
        Favorites.setFavorite(campus, true, app);
        Favorites.setFavorite(site("harbor", "Harbor Hall"), true, app);
        assertTrue(Favorites.isFavorite(campus, app));
        // Clearing one site leaves the other favorite in place.
        Favorites.setFavorite(campus, false, app);
        assertFalse(Favorites.isFavorite(campus, app));
        // Asked with an empty name, harbor is still a favorite, so the match is by id.
        assertTrue(Favorites.isFavorite(site("harbor", ""), app));
    }

    @Test
    public void notificationReopensTheOpenSiteOnlyForAPath() {
        AppConfig open = new AppConfig();
        open.site = site("harbor", "Harbor Hall");
        AppConfig.setInstance(open);
        // appid names the site already open in AppConfig.
        Intent tap = new Intent(app, NotificationActivity.class).putExtra("notification", true).putExtra("appid", "harbor");
        Robolectric.buildActivity(NotificationActivity.class, tap).setup();
        // A tap for the open site with no path starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        Robolectric.buildActivity(NotificationActivity.class, new Intent(tap).putExtra("appurl", "pages/3")).setup();
        assertEquals("meridian://fakedomain/pages/3", shadowOf(app).getNextStartedActivity().getData().toString());
    }

    @Test
    public void gcmRegistrationIdIsKeptAndDroppedOnUnregistering() {
        Intent registered = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "r-1");
        // handleIntent runs the service's work at once on the test thread.
        Robolectric.buildIntentService(GCMIntentService.class, registered).create().handleIntent();
        assertEquals("r-1", DeviceIdHelper.getSetting(app, "meridian_gcm_registration_id", ""));
        Intent unregistered = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "meridian.app");
        // The unregistered extra clears the stored id back to empty.
        Robolectric.buildIntentService(GCMIntentService.class, unregistered).create().handleIntent();
        assertEquals("", DeviceIdHelper.getSetting(app, "meridian_gcm_registration_id", ""));
    }

    @Test
    public void homeIsStyledWithoutFeaturedAndShowsASinglePromo() throws Exception {
        Site campus = site("campus", "Campus Library");
        // The JSON is left unclosed so each config can close it alone or after a featured section;
        // org.json accepts the single quotes.
        String json = "{'theme': {'primary_color': '#145a32', 'secondary_color': '#ffffff'}, 'maps': [], 'facilities': {}, 'properties': {}, 'landmarks': []";
        AppConfig.setInstance(new AppConfig(campus, new JSONObject(json + "}"), app));
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        HomeFragment2 home = new HomeFragment2();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commit();
        host.get().getSupportFragmentManager().executePendingTransactions();
        // This first pass shows the home with a theme but no featured object.
        ShadowLooper.idleMainLooper(); // laid out and styled with no featured object

        // The promo image points at the local server, so its load does not leave the machine.
        String promo = "{'id': 'sale', 'image_url': 'http://127.0.0.1:" + server.port() + "/files/campus/logo.png'}";
        AppConfig.setInstance(new AppConfig(campus, new JSONObject(json + ", 'featured': {'style': 'home_style_1', 'promos': [" + promo + "]}}"), app));
        // The AppLoaded broadcast makes the shown home rebuild from the new config.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("meridian.AppLoaded"));
        ShadowLooper.idleMainLooper();
        FeaturedLayout layout = (FeaturedLayout) ((ViewGroup) home.getView()).getChildAt(0);
        assertEquals("sale", layout.getPromoLeft().getListItem().id);
        // With a single promo, the right slot is hidden.
        assertEquals(View.GONE, layout.getPromoRight().getVisibility());
        host.pause().stop().destroy(); // the home's receivers go with it
    }

    @Test
    public void refusedWhitelistCodeShowsTheRequestError() throws Exception {
        MeridianActivity activity = Robolectric.buildActivity(MeridianActivity.class).setup().get();
        // The code nope is refused by the server, and the result comes back as a toast.
        MeridianActivity.requestIpWhitelist(activity, "nope");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(app.getString(R.string.whitelist_request_error), ShadowToast.getTextOfLatestToast());
    }
}
