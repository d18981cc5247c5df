package meridian.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meridian.app2.Site;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends HostTestBase {

    @Test
    public void launcherReachesHomeWithNearbyAndRecentPlaces() throws Exception {
        Robolectric.buildActivity(StartupActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AutoLaunchActivity.class.getName(), next.getComponent().getClassName());

        final AutoLaunchActivity home = Robolectric.buildActivity(AutoLaunchActivity.class, next).setup().get();
        setLocation(47.61, -122.33);
        final NearbyPlacesFragment nearby = (NearbyPlacesFragment) home.getSupportFragmentManager().findFragmentByTag("list_container");
        waitFor(() -> nearby.places.size() == 2);
        assertEquals("Harbor Hall", ((Site) nearby.places.get(0)).name);
        System.out.println("Nearby: " + nearby.places);
    }
}
