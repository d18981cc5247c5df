package meridian.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meridian.app2.AppConfig;

@RunWith(RobolectricTestRunner.class)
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

        home.onIndexSelected(1);
        waitFor(() -> find(home.getWindow().getDecorView(), ListView.class).stream().anyMatch(l -> l.getAdapter() instanceof RecentPlacesAdapter));
        ListView recents = find(home.getWindow().getDecorView(), ListView.class).stream().filter(l -> l.getAdapter() instanceof RecentPlacesAdapter).findFirst().get();
        assertEquals(Arrays.asList("Harbor Hall"), rows(recents));
    }
}
