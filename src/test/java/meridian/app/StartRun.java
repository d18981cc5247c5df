/*
 * Walks the app from StartupActivity to AutoLaunchActivity and on to the default site opening
 * after a location fix, printing what each screen shows instead of asserting. A step that goes
 * wrong shows only as an exception or an odd printout.
 */
package meridian.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meridian.app2.AppConfig;

/**
 * The start (README): the stand-in server with the sample data, and the app from its launcher to an opened
 * site, printing what the screens show. Run with: mvn -B test -Dtest=StartRun
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun extends HostTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: http://127.0.0.1:" + server.port() + "/api (stubs/data)");
        Robolectric.buildActivity(StartupActivity.class).setup();
        // getNextStartedActivity takes the intent StartupActivity started, and that intent builds
        // the next activity.
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("StartupActivity hands on to " + next.getComponent().getShortClassName());

        final AutoLaunchActivity home = Robolectric.buildActivity(AutoLaunchActivity.class, next).setup().get();
        System.out.println("AutoLaunchActivity: splash, then search bar, featured sites, tabs Nearby | Recent | Favorites");
        System.out.println("Location fix at 47.61,-122.33 (Seattle)");
        setLocation(47.61, -122.33);
        // waitFor gives up after about 10 s without failing, so the printout then shows whatever
        // site is current.
        waitFor(() -> "harbor".equals(AppConfig.getInstance().site.id));
        ListView nearby = find(home.getWindow().getDecorView(), ListView.class).get(0);
        System.out.println("Nearby: " + rows(nearby));

        // The home fragment is found by its tag, home.
        System.out.println("The default site opened by itself: " + AppConfig.getInstance().site.id
                + ", home " + home.getSupportFragmentManager().findFragmentByTag("home").getClass().getSimpleName()
                + ", " + AppConfig.getInstance().placemarks.size() + " placemarks, " + AppConfig.getInstance().maps.size() + " maps");

        // Index 1 is the Recent tab; its list is the second ListView once shown.
        home.onIndexSelected(1);
        waitFor(() -> find(home.getWindow().getDecorView(), ListView.class).size() > 1);
        System.out.println("Recent: " + rows(find(home.getWindow().getDecorView(), ListView.class).get(1)));
    }
}
