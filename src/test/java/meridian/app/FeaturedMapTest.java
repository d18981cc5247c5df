/*
 * Drives the featured map tab from a map move to an opened site. Centring the map loads the sites
 * in view into its overlay, and a tap on one shows a popup button with that site's title. Clicking
 * the button starts AppActivity with the Site as an extra. The tab's activity is built with
 * PlacesActivity as its parent, and waitFor pumps the main looper until background results land.
 */
package meridian.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.Button;

import com.google.android.maps.GeoPoint;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import meridian.app2.Site;

@RunWith(RobolectricTestRunner.class)
public class FeaturedMapTest extends HostTestBase {

    @Test
    public void mapShowsTheSitesInViewAndATapOpensOne() throws Exception {
        PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class).setup().get();
        // The tab's activity, started by hand as its tab host would.
        ActivityController<FeaturedPlacesActivity> controller = Robolectric.buildActivity(FeaturedPlacesActivity.class, new Intent(places, FeaturedPlacesActivity.class));
        // The parent is set before setup, because setup runs the activity's creation.
        shadowOf(controller.get()).setParent(places);
        final FeaturedPlacesActivity map = controller.setup().get();
        // Moving the map over Seattle loads the sites in view once it has settled.
        map.mapView.getController().setCenter(new GeoPoint(47630000, -122320000));
        // One draw into an off-screen 320 by 470 bitmap, then 500 ms of looper time, let the map
        // lay out and settle before the sites in view load.
        map.mapView.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(() -> map.placeOverlay.size() == 2);

        Point p = map.mapView.getProjection().toPixels(map.placeOverlay.getItem(1).getPoint(), null);
        String name = map.placeOverlay.getItem(1).getTitle();
        // The tap lands 5 pixels above item 1's point, and DOWN then UP 10 ms apart make a single
        // tap.
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
        // The popup is taken to be the first Button under the map view.
        Button popup = find(map.mapView, Button.class).get(0);
        assertEquals(name, popup.getText().toString());
        popup.performClick();

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(name, ((Site) open.getSerializableExtra("meridian.AppInfo")).name);
    }
}
