package meridian.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        for (int i = 0; i < 25; i++) AppManager.addRecent(site("s" + i, "Site " + i), app);
        AppManager.addRecent(site("s20", "Site 20"), app);
        AppManager.addRecent(site("s30", ""), app);
        JSONArray saved = new JSONArray(app.getSharedPreferences("RecentPlaces", 0).getString("apps", "[]"));
        // The repeat still took one of the 19 older places, so 19 are kept.
        assertEquals(19, saved.length());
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
        Favorites.setFavorite(campus, false, app);
        assertFalse(Favorites.isFavorite(campus, app));
        assertTrue(Favorites.isFavorite(site("harbor", ""), app));
    }

    @Test
    public void notificationReopensTheOpenSiteOnlyForAPath() {
        AppConfig open = new AppConfig();
        open.site = site("harbor", "Harbor Hall");
        AppConfig.setInstance(open);
        Intent tap = new Intent(app, NotificationActivity.class).putExtra("notification", true).putExtra("appid", "harbor");
        Robolectric.buildActivity(NotificationActivity.class, tap).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
        Robolectric.buildActivity(NotificationActivity.class, new Intent(tap).putExtra("appurl", "pages/3")).setup();
        assertEquals("meridian://fakedomain/pages/3", shadowOf(app).getNextStartedActivity().getData().toString());
    }

    @Test
    public void gcmRegistrationIdIsKeptAndDroppedOnUnregistering() {
        Intent registered = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "r-1");
        Robolectric.buildIntentService(GCMIntentService.class, registered).create().handleIntent();
        assertEquals("r-1", DeviceIdHelper.getSetting(app, "meridian_gcm_registration_id", ""));
        Intent unregistered = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "meridian.app");
        Robolectric.buildIntentService(GCMIntentService.class, unregistered).create().handleIntent();
        assertEquals("", DeviceIdHelper.getSetting(app, "meridian_gcm_registration_id", ""));
    }

    @Test
    public void refusedWhitelistCodeShowsTheRequestError() throws Exception {
        MeridianActivity activity = Robolectric.buildActivity(MeridianActivity.class).setup().get();
        MeridianActivity.requestIpWhitelist(activity, "nope");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(app.getString(R.string.whitelist_request_error), ShadowToast.getTextOfLatestToast());
    }
}
