/*
 * Covers the older place browser. The all-places tab lists the sites and opens the tapped one
 * through AppActivity, which makes it the current site. A site that arrives after its screen
 * stopped must not add location listeners. The device launcher must list MeridianActivity as
 * Places and start it with one location button.
 */
package meridian.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import meridian.app2.AppConfig;
import meridian.app2.Site;

@RunWith(RobolectricTestRunner.class)
public class OldBrowserTest extends HostTestBase {

    @Test
    public void allPlacesListsTheSitesAndOpensOne() throws Exception {
        PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class).setup().get();
        // The tab's activity, started by hand as its tab host would.
        Intent tab = new Intent(places, AllPlacesActivity.class);
        ActivityController<AllPlacesActivity> controller = Robolectric.buildActivity(AllPlacesActivity.class, tab);
        shadowOf(controller.get()).setParent(places);
        final Activity all = controller.setup().get();
        final ListView list = all.findViewById(android.R.id.list);
        // The list fills once the site request returns; Campus Library is the first row.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Campus Library", ((Site) list.getAdapter().getItem(0)).name);

        // Row 1 is clicked, and the started intent is then run so its site loads and becomes
        // current.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(AppActivity.class, open).setup();
        waitFor(() -> "harbor".equals(AppConfig.getInstance().site.id));
        assertEquals("harbor", AppConfig.getInstance().site.id);
    }

    @Test
    public void siteArrivingAfterTheScreenStoppedLeavesLocationOff() throws Exception {
        // Another site is open, so location has a site to run for.
        AppConfig.setInstance(new AppConfig(new Site("pier", "Pier"), new JSONObject("{'maps': [], 'facilities': {}, 'properties': {}, 'landmarks': []}"), app));
        // Left at once, before the site has arrived.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class,
                AppActivity.createIntent(app, new Site("harbor", "Harbor Hall"))).create().start().resume().pause().stop();
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService("location"));
        // The listener count taken after the stop must be unchanged once the site has arrived.
        int listening = location.getLocationUpdateListeners().size();
        waitFor(() -> app.getSharedPreferences("RecentPlaces", 0).getString("apps", "").contains("harbor")); // shown, so recent
        assertEquals(listening, location.getLocationUpdateListeners().size());
        controller.destroy();
    }

    @Test
    public void deviceLauncherListsTheOlderBrowserAndStartsIt() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Of the package's launcher activities, MeridianActivity is picked by class name; get
        // fails the test if it is absent.
        ResolveInfo browser = found.stream().filter(r -> r.activityInfo.name.equals(MeridianActivity.class.getName())).findFirst().get();
        assertEquals("Places", browser.loadLabel(app.getPackageManager()).toString());
        main.setClassName(app, browser.activityInfo.name);
        Activity started = Robolectric.buildActivity(MeridianActivity.class, main).setup().get();
        // The started browser shows exactly one SelectLocationButton.
        assertEquals(1, find(started.getWindow().getDecorView(), SelectLocationButton.class).size());
    }
}
