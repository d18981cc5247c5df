/*
 * Robolectric tests of MapActivity on the harbor site, opened on map h2 through the mapkey extra.
 * findMarker searches the map fragment's view tree for the marker view of a placemark id. The
 * first test waits until markers are present, then checks which placemarks the level shows. The
 * second checks that the activity still finishes on back after it has been recreated from saved
 * state.
 */
package meridian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import meridian.view.PlacemarkMarkerView;

/** The map screen of a site: the map it is asked for, with its placemarks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = meridian.view.RealZoomButtonsController.class)
public class MapScreenTest extends SiteTestBase {

  /**
   * Depth-first: the view itself is checked first, then each child in order. The first match is
   * returned, or null when nothing in the subtree matches.
   */
  static PlacemarkMarkerView findMarker(View view, String placemarkId) {
    if (view instanceof PlacemarkMarkerView && ((PlacemarkMarkerView) view).getPlacemark().id.equals(placemarkId))
      return (PlacemarkMarkerView) view;
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        PlacemarkMarkerView found = findMarker(((ViewGroup) view).getChildAt(i), placemarkId);
        if (found != null) return found;
      }
    return null;
  }

  @Test
  public void showsTheNamedMapWithItsPlacemarks() throws Exception {
    open("harbor");
    final MapActivity activity = Robolectric.buildActivity(MapActivity.class,
        new Intent().putExtra("meridian.activity.MapFragment.mapkey", "h2")).setup().get();
    final MapFragment fragment = (MapFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

    // The requested map is current as soon as setup ends, before any markers have appeared.
    assertEquals("h2", fragment.currentMap.id);
    assertNotNull(fragment.mapView);
    // Markers are added after the map view exists, so the test waits for the gallery marker.
    waitFor(() -> findMarker(fragment.mapView, "gallery") != null);
    // the level's placemarks carry their callouts; the other level's do not show
    assertEquals("Sea Gallery", findMarker(fragment.mapView, "gallery").getPlacemark().name);
    assertNotNull(findMarker(fragment.mapView, "restroom"));
    // Null means no marker view for cafe exists anywhere under the map view.
    assertNull(findMarker(fragment.mapView, "cafe"));
  }

  /** Recreated from its saved state, the screen still takes back. */
  @Test
  public void recreatedScreenTakesBack() throws Exception {
    open("harbor");
    MapActivity activity = Robolectric.buildActivity(MapActivity.class,
        new Intent().putExtra("meridian.activity.MapFragment.mapkey", "h2")).setup().recreate().get();
    // After recreate, back must still finish the activity.
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }
}
