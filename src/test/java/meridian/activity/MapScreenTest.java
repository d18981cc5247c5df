package meridian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meridian.view.PlacemarkMarkerView;

/** The map screen of a site: its map, the placemarks on it, and a tapped placemark's page. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = RealZoomButtonsController.class)
public class MapScreenTest extends SiteTestBase {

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
  public void showsTheNamedMapWithItsPlacemarksAndOpensATappedOne() throws Exception {
    open("harbor");
    final MapActivity activity = Robolectric.buildActivity(MapActivity.class,
        new Intent().putExtra("meridian.activity.MapFragment.mapkey", "h1")).setup().get();
    final MapFragment fragment = (MapFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

    assertEquals("h1", fragment.currentMap.id);
    assertNotNull(fragment.svgMapView);
    waitFor(() -> findMarker(fragment.svgMapView, "cafe") != null);
    findMarker(fragment.svgMapView, "cafe").performClick();

    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(TemplateViewActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("venue", opened.getStringExtra("meridian.TemplateId"));
  }
}
