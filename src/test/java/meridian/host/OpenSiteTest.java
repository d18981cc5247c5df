/*
 * Starts AutoLaunchActivity at a fixed location and lets the default harbor site load. It then
 * picks Campus Library from the nearby list and launches it from its place card. A local-broadcast
 * receiver records the shared config's site id each time "meridian.AppLoaded" is sent, which is
 * how the test learns that each site has loaded. Finally it checks that the campus fragment,
 * header and theme have replaced harbor's.
 */
package meridian.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meridian.app.AutoLaunchActivity;
import meridian.app.HomeFragment2;
import meridian.app.HostTestBase;
import meridian.app.PlaceCardView;
import meridian.app2.AppConfig;
import meridian.view.HeaderView;

@RunWith(RobolectricTestRunner.class)
public class OpenSiteTest extends HostTestBase {
    @Test
    public void choosingASiteOpensItInPlaceOfTheOpenOne() throws Exception {
        final List<String> loaded = new ArrayList<String>();
        // Registered before the activity is built, so the first load's broadcast is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                loaded.add(AppConfig.getInstance().site.id);
            }
        }, new IntentFilter("meridian.AppLoaded"));
        final AutoLaunchActivity home = Robolectric.buildActivity(AutoLaunchActivity.class).setup().get();
        // At this location Campus Library is the first nearby row, as asserted below.
        setLocation(47.6553, -122.3035);
        // The default site opens by itself first.
        waitFor(() -> loaded.contains("harbor"));
        // Kept so the test can later check that it is no longer added.
        final AppFragment harbor = (AppFragment) home.getSupportFragmentManager().findFragmentByTag("app_container");

        ListView nearby = find(home.getWindow().getDecorView(), ListView.class).get(0);
        assertEquals("Campus Library", rows(nearby).get(0));
        nearby.performItemClick(nearby.getChildAt(0), 0, 0);
        waitFor(() -> !find(home.getWindow().getDecorView(), PlaceCardView.class).isEmpty());
        PlaceCardView card = find(home.getWindow().getDecorView(), PlaceCardView.class).get(0);
        assertEquals("Campus Library", card.getTitleView().getText().toString());
        card.getLaunchButton().performClick();

        // Waiting on both conditions keeps the container lookup below from running before the old
        // fragment is gone.
        waitFor(() -> loaded.contains("campus") && !harbor.isAdded());
        AppFragment campus = (AppFragment) home.getSupportFragmentManager().findFragmentByTag("app_container");
        assertEquals("campus", campus.appInfo.id);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("home") instanceof HomeFragment2);
        HeaderView header = find(campus.getView(), HeaderView.class).get(0);
        assertTrue(find(header, TextView.class).stream().anyMatch(t -> "Campus Library".contentEquals(t.getText())));
        // The shared config's theme color is now the campus one, the same value AppConfigLoadTest
        // reads from the campus JSON.
        assertEquals(Color.parseColor("#145a32"), AppConfig.getInstance().theme.primaryColor);
    }
}
