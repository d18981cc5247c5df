package meridian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meridian.app2.AppConfig;
import meridian.app2.Placemark;
import meridian.app2.SearchItem;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends SiteTestBase {

  SearchActivity search(Class<? extends SearchActivity> type, String query, Bundle appData) throws Exception {
    Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, appData);
    final SearchActivity activity = Robolectric.buildActivity(type, intent).setup().get();
    waitFor(() -> activity.getListAdapter() != null);
    return activity;
  }

  static String title(SearchActivity activity, int i) {
    return ((SearchItem) activity.results.results.get(i)).getTitle();
  }

  /** A custom-UI site searches its own index; a placemark without a page of its own opens directions to it. */
  @Test
  public void listsAPlacemarkAndOpensIt() throws Exception {
    open("harbor");
    SearchActivity activity = search(SearchActivity.class, "Cafe", null);
    assertEquals(1, activity.getListAdapter().getCount());
    assertTrue(title(activity, 0).contains("Pier Cafe"));

    shadowOf(activity.getListView()).performItemClick(0);
    Intent opened = shadowOf(activity).getNextStartedActivity();
    // directions to it: from the current fix, or through the find-location screen
    assertEquals("cafe", ((Placemark) ((List) opened.getSerializableExtra("meridian.ToNearestPlacemark")).get(0)).id);
  }

  /** An empty query goes to the server search like any other, which matches everything. */
  @Test
  public void emptyQueryListsWhatTheServerReturns() throws Exception {
    AppConfig config = open("campus");
    SearchActivity activity = search(SearchActivity.class, "", null);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < activity.getListAdapter().getCount(); i++) titles.add(title(activity, i));
    for (Object placemark : config.placemarks.values()) assertTrue(titles.contains(((Placemark) placemark).name));
  }

  /** The start-point search of the find-location screen sends the chosen placemark to directions as the start. */
  @Test
  public void findLocationSearchStartsDirectionsFromTheChosenPlacemark() throws Exception {
    AppConfig config = open("harbor");
    Bundle appData = new Bundle();
    appData.putSerializable("destinationSet", new ArrayList(Arrays.asList(config.placemarks.get("gallery"))));
    SearchActivity activity = search(SearchActivityPlacemarkOnly.class, "entrance", appData);
    assertTrue(title(activity, 0).contains("Main Entrance"));

    shadowOf(activity.getListView()).performItemClick(0);
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(DirectionsActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("entrance", opened.getData().getQueryParameter("to"));
    assertNotNull(opened.getBundleExtra("app_data").get("destinationSet"));
  }

  /** Without search examples the find-location screen lists the site's landmarks; a chosen one is the start. */
  @Test
  public void findLocationListsLandmarksAndStartsDirectionsFromOne() throws Exception {
    AppConfig config = open("harbor");
    config.searchExamples.clear();
    FindLocationActivity activity = Robolectric.buildActivity(FindLocationActivity.class,
        FindLocationActivity.createIntent(config, new ArrayList(Arrays.asList(config.placemarks.get("gallery"))), null)).setup().get();
    assertTrue(activity.getListAdapter().getCount() > 0);
    Placemark first = (Placemark) activity.getListAdapter().getItem(0);

    shadowOf(activity.getListView()).performItemClick(0);
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(DirectionsActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals(first.id, ((Placemark) opened.getSerializableExtra("meridian.FromPlacemark")).id);
    assertEquals("gallery", ((Placemark) ((List) opened.getSerializableExtra("meridian.ToNearestPlacemark")).get(0)).id);
  }
}
