package meridian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import meridian.app.FeaturedLayout;
import meridian.app.HomeFragment2;
import meridian.app2.AppConfig;
import meridian.app2.Placemark;
import meridian.app2.SearchItem;
import meridian.ids.IdResources;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends SiteTestBase {

  /**
   * Built from an ACTION_SEARCH intent, as the system delivers a search; appData travels in
   * SearchManager.APP_DATA and is null when the search has no extra context.
   */
  SearchActivity search(Class<? extends SearchActivity> type, String query, Bundle appData) throws Exception {
    Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, appData);
    final SearchActivity activity = Robolectric.buildActivity(type, intent).setup().get();
    // Results come from a background request, so the adapter exists only once they have been
    // posted to the main looper.
    waitFor(() -> activity.getListAdapter() != null);
    return activity;
  }

  /**
   * Throws if there are fewer than i + 1 results, or if result i is not a SearchItem.
   */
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

    // The click starts an activity rather than showing anything in place, so the check reads the
    // next started intent.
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
    // An ArrayList so the set can be put into the Bundle as a Serializable; it carries the
    // destination on to directions.
    appData.putSerializable("destinationSet", new ArrayList(Arrays.asList(config.placemarks.get("gallery"))));
    // The placemark-only search, as the find-location screen starts it.
    SearchActivity activity = search(SearchActivityPlacemarkOnly.class, "entrance", appData);
    assertTrue(title(activity, 0).contains("Main Entrance"));

    shadowOf(activity.getListView()).performItemClick(0);
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(DirectionsActivity.class.getName(), opened.getComponent().getClassName());
    // The chosen start goes in the "to" parameter of the directions URI.
    assertEquals("entrance", opened.getData().getQueryParameter("to"));
    // The destination set from appData is handed on unchanged under "app_data".
    assertNotNull(opened.getBundleExtra("app_data").get("destinationSet"));
  }

  /** Without search examples the find-location screen lists the site's landmarks; a chosen one is the start. */
  @Test
  public void findLocationListsLandmarksAndStartsDirectionsFromOne() throws Exception {
    AppConfig config = open("harbor");
    // With no search examples left, the screen falls back to the site's landmarks.
    config.searchExamples.clear();
    FindLocationActivity activity = Robolectric.buildActivity(FindLocationActivity.class,
        FindLocationActivity.createIntent(config, new ArrayList(Arrays.asList(config.placemarks.get("gallery"))), null)).setup().get();
    assertTrue(activity.getListAdapter().getCount() > 0);
    Placemark first = (Placemark) activity.getListAdapter().getItem(0);

    shadowOf(activity.getListView()).performItemClick(0);
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(DirectionsActivity.class.getName(), opened.getComponent().getClassName());
    // The tapped row becomes the start, and the destination passed in remains the target.
    assertEquals(first.id, ((Placemark) opened.getSerializableExtra("meridian.FromPlacemark")).id);
    assertEquals("gallery", ((Placemark) ((List) opened.getSerializableExtra("meridian.ToNearestPlacemark")).get(0)).id);
  }

  /** On a v3 site a found placemark and a page of the home menu open their templates, copied once from the assets. */
  @Test
  public void v3SiteOpensAFoundPlacemarkAndAMenuPageInTheirTemplates() throws Exception {
    AppConfig config = open("campus");
    config.site.v3Templates = true; // as campus's site.json says
    SearchActivity found = search(SearchActivity.class, "Study", null);
    shadowOf(found.getListView()).performItemClick(0);
    // The first click starts another SearchActivity for the choice; building it from that intent
    // leads on to the template.
    SearchActivity chosen = Robolectric.buildActivity(SearchActivity.class, shadowOf(found).getNextStartedActivity()).setup().get();
    final WebView placemark = webView(shadowOf(chosen).getNextStartedActivity());
    // The copy runs in the background, so no URL is loaded until it has finished.
    waitFor(() -> shadowOf(placemark).getLastLoadedUrl() != null); // once the templates are copied
    Uri url = Uri.parse(shadowOf(placemark).getLastLoadedUrl());
    assertEquals("study", url.getQueryParameter("placemark_id"));
    assertTrue(read(url, "placemark.html").contains("show(\"placemarks\", \"placemark_id\")"));

    // A bare host activity is enough for the home fragment; its controller is kept so it can be
    // torn down at the end.
    ActivityController<FragmentActivity> hostController = Robolectric.buildActivity(FragmentActivity.class).setup();
    FragmentActivity host = hostController.get();
    HomeFragment2 home = new HomeFragment2();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commit();
    host.getSupportFragmentManager().executePendingTransactions();
    ((FeaturedLayout) ((ViewGroup) home.getView()).getChildAt(0)).getListView().performItemClick(null, 0, 0);
    // the templates are there already: the page loads at once, without a second copy
    url = Uri.parse(shadowOf(webView(shadowOf(host).getNextStartedActivity())).getLastLoadedUrl());
    assertEquals("hours", url.getQueryParameter("page_id"));
    assertTrue(read(url, "default_page.html").contains("show(\"pages\", \"page_id\")"));
    hostController.pause().stop().destroy(); // the home's session receiver goes, or it hears the next test's sign-in
  }

  /** Started, not resumed: the resume's javascript: hooks would come after the template in the web view. */
  static WebView webView(Intent template) {
    // Only create() and start() run, so no resume hooks are loaded after the template.
    return (WebView) Robolectric.buildActivity(TemplateViewActivity.class, template).create().start().get().findViewById(IdResources.mr_webView);
  }

  /** The loaded template file, which must be the named one among the copied templates. */
  static String read(Uri url, String name) throws Exception {
    // On failure the message shows the path that actually loaded.
    assertTrue(url.getPath(), url.getPath().endsWith("/templates_v3/" + name));
    return new String(Files.readAllBytes(new File(url.getPath()).toPath()), "UTF-8");
  }
}
