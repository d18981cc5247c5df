/*
 * Checks the launcher path to the home screen and two of its options menu items. A location fix
 * lists the sample sites nearest first and opens the default one, which then shows under Recent;
 * an empty carousel opens nothing when tapped. The menu's User settings item starts the
 * preferences, and Clear recents empties the shown Recent list. The menu items are picked through
 * pick, and the Recent list is found through recents once its adapter type appears.
 */
package meridian.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import meridian.activity.UserPreferenceActivity;
import meridian.app2.AppConfig;
import meridian.app2.Site;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends HostTestBase {

    @Test
    public void launcherReachesHomeWithNearbyAndRecentPlaces() throws Exception {
        Robolectric.buildActivity(StartupActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AutoLaunchActivity.class.getName(), next.getComponent().getClassName());

        final AutoLaunchActivity home = Robolectric.buildActivity(AutoLaunchActivity.class, next).setup().get();
        setLocation(47.61, -122.33);
        // Nearby lists the sample sites nearest first; the default one opens by itself and so becomes recent.
        waitFor(() -> "harbor".equals(AppConfig.getInstance().site.id));
        ListView nearby = find(home.getWindow().getDecorView(), ListView.class).get(0);
        assertEquals(Arrays.asList("Harbor Hall", "Campus Library"), rows(nearby));
        // No sample site is a featured standard-UI site, so the carousel is empty and a tap on it opens nothing.
        ViewPager carousel = find(home.getWindow().getDecorView(), ViewPager.class).stream().filter(p -> p.getAdapter() instanceof CarouselPagerAdapter).findFirst().get();
        // DOWN then UP 50 ms apart at the same spot make one tap on the carousel.
        carousel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        carousel.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // A second of looper time gives any card a chance to appear.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(find(home.getWindow().getDecorView(), PlaceCardView.class).isEmpty());

        home.onIndexSelected(1);
        // Only the site that opened by itself is recent.
        assertEquals(Arrays.asList("Harbor Hall"), rows(recents(home)));
    }

    /** The Recent tab's list, once it is shown. */
    private static ListView recents(final AutoLaunchActivity home) throws Exception {
        // waitFor returns when a list with a RecentPlacesAdapter exists; if none ever does, the
        // get below throws.
        waitFor(() -> find(home.getWindow().getDecorView(), ListView.class).stream().anyMatch(l -> l.getAdapter() instanceof RecentPlacesAdapter));
        return find(home.getWindow().getDecorView(), ListView.class).stream().filter(l -> l.getAdapter() instanceof RecentPlacesAdapter).findFirst().get();
    }

    /** Picks the item of that title from the activity's options menu, as a tap in its action bar does. */
    private static void pick(Activity activity, String title) {
        // Every item whose title matches is selected; none matching selects nothing and does not
        // fail.
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++)
            if (title.equals(String.valueOf(menu.getItem(i).getTitle())))
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
    }

    @Test
    public void userSettingsInTheMenuOpensThePreferences() throws Exception {
        // Built with no intent, so no site is passed in.
        AutoLaunchActivity home = Robolectric.buildActivity(AutoLaunchActivity.class).setup().get();
        assertTrue(home.getActionBar().isShowing());
        pick(home, "User settings");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(UserPreferenceActivity.class.getName(), next.getComponent().getClassName());
        UserPreferenceActivity settings = Robolectric.buildActivity(UserPreferenceActivity.class, next).setup().get();
        // The preferences screen must hold the allow_system_location entry.
        assertNotNull(((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).findPreference("allow_system_location"));
    }

    @Test
    public void clearRecentsInTheMenuEmptiesTheRecentTab() throws Exception {
        // The recent is saved before the activity is built, so the Recent tab has it from the
        // start.
        AppManager.addRecent(new Site("harbor", "Harbor Hall"), app);
        final AutoLaunchActivity home = Robolectric.buildActivity(AutoLaunchActivity.class).setup().get();
        home.onIndexSelected(1);
        ListView recents = recents(home);
        assertEquals(Arrays.asList("Harbor Hall"), rows(recents));

        pick(home, "Clear recents");
        // The same ListView is read again; rows gives an empty list even when the adapter is null.
        assertEquals(Arrays.asList(), rows(recents));
    }
}
