/*
 * Robolectric tests of the directions screen on the harbor site, from the gallery placemark to the
 * entrance or the restroom. The route helper stores the accessible-paths choice in the Directions
 * preferences and starts DirectionsActivity through createIntent. It then waits for a finished
 * route, checks the maps of the first and last steps, and reduces the first step's points to the
 * links the route crosses. Three tests compare those links for the standardUi site flag set and
 * unset, and for accessible-only paths. Other tests cover skipping an unroutable destination,
 * recreating the screen, and a deep link that carries no destinations.
 */
package meridian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import meridian.app2.AppConfig;
import meridian.app2.Placemark;
import meridian.routing.RoutePoint;
import meridian.routing.RouteStep;

/** Directions from the Sea Gallery (level 2, a bitmap map) to the Main Entrance (level 1), joined by stairs and an elevator. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = meridian.view.RealZoomButtonsController.class)
public class DirectionsTest extends SiteTestBase {

  /** Opens the directions screen and waits for its route; returns the portals the route takes. */
  List<String> route(AppConfig config, boolean accessibleOnly) throws Exception {
    // commit writes synchronously, so the choice is stored before setup lets the activity read it.
    context.getSharedPreferences("Directions", Context.MODE_PRIVATE).edit().putBoolean("UseAccessiblePaths", accessibleOnly).commit();
    // Destinations are passed as a list even when there is only one; the last argument is left
    // null.
    Intent intent = DirectionsActivity.createIntent(config, (Placemark) config.placemarks.get("gallery"),
        new ArrayList(Arrays.asList(config.placemarks.get("entrance"))), null);
    DirectionsActivity activity = Robolectric.buildActivity(DirectionsActivity.class, intent).setup().get();
    final DirectionsFragment fragment = (DirectionsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    // The route counts as finished only when steps is set and routeTask has been cleared; both are
    // required.
    waitFor(() -> fragment.steps != null && fragment.routeTask == null);
    assertFalse(activity.isFinishing());
    List steps = fragment.steps;
    // The route starts on map h2 and ends on map h1, so it has to change level.
    assertEquals("h2", ((RouteStep) steps.get(0)).getMapId());
    assertEquals("h1", ((RouteStep) steps.get(steps.size() - 1)).getMapId());
    // The first step already names the final destination, the entrance.
    assertEquals("entrance", ((RouteStep) steps.get(0)).destination.id);
    // a link is taken where the route goes from one of its ends to the other
    List points = ((RouteStep) steps.get(0)).points;
    List<String> links = new ArrayList<>();
    // Each neighbouring pair of points is compared. With points walk, stairs, stairs, walk, where
    // both stairs points have linkId "stairs", the loop adds "stairs" once. A run of three
    // transport points on one link would add it twice.
    for (int i = 1; i < points.size(); i++) {
      RoutePoint from = (RoutePoint) points.get(i - 1), to = (RoutePoint) points.get(i);
      if (from.isTransport() && to.isTransport() && from.linkId.equals(to.linkId)) links.add(to.linkId);
    }
    return links;
  }

  /** A destination with no routing point is passed over for the next one. */
  @Test
  public void routeGoesToTheRoutableDestination() throws Exception {
    AppConfig config = open("harbor");
    // A placemark built from JSON with only an id has no routing point. Listed first, it must be
    // passed over in favour of the restroom.
    Intent intent = DirectionsActivity.createIntent(config, (Placemark) config.placemarks.get("gallery"),
        new ArrayList(Arrays.asList(new Placemark(new JSONObject().put("id", "nowhere")), config.placemarks.get("restroom"))), null);
    DirectionsActivity activity = Robolectric.buildActivity(DirectionsActivity.class, intent).setup().get();
    DirectionsFragment fragment = (DirectionsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    // Steps are read straight after setup, with no waitFor.
    assertEquals("restroom", ((RouteStep) fragment.steps.get(0)).destination.id);
  }

  /** Turned, the screen keeps its one directions view; a search hit carrying no destinations just closes it. */
  @Test
  public void turnedScreenKeepsOneRouteAndAHitWithoutDestinationsCloses() throws Exception {
    AppConfig config = open("harbor");
    Intent intent = DirectionsActivity.createIntent(config, (Placemark) config.placemarks.get("gallery"),
        new ArrayList(Arrays.asList(config.placemarks.get("restroom"))), null);
    // recreate destroys and rebuilds the activity, as turning the screen does. The content
    // container must then hold exactly one child, not a restored view plus a new one.
    ActivityController<DirectionsActivity> controller = Robolectric.buildActivity(DirectionsActivity.class, intent).setup().recreate();
    assertEquals(1, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount());

    // A deep link to directions with only a to parameter carries no destination list, and the
    // activity must finish at once.
    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("meridian://fakedomain/directions?to=gallery"));
    assertTrue(Robolectric.buildActivity(DirectionsActivity.class, intent).setup().get().isFinishing());
  }

  @Test
  public void serverRouteTakesTheStairs() throws Exception {
    AppConfig config = open("harbor");
    // The only difference from deviceRouteTakesTheStairs is the standardUi flag; both routes must
    // cross the stairs link alone.
    config.site.standardUi = true;
    assertEquals(Arrays.asList("stairs"), route(config, false));
  }

  @Test
  public void deviceRouteTakesTheStairs() throws Exception {
    assertEquals(Arrays.asList("stairs"), route(open("harbor"), false));
  }

  @Test
  public void accessibleOnlyRouteAvoidsTheStairs() throws Exception {
    // With accessible-only paths stored, the same trip must take the elevator link instead of the
    // stairs.
    assertEquals(Arrays.asList("elevator"), route(open("harbor"), true));
  }
}
