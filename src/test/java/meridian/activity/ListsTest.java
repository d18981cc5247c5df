/*
 * Robolectric tests of the campus site's list screens: a single list page, and a tabbed screen
 * whose tabs share one ItemListFragment. The tabbed test copies the stub data to a temporary
 * directory and adds an events list to the copied app.json. It then restarts the server on that
 * copy and points UrlBuilder at the new port before opening the site. Each test finds its fragment
 * by container id and waits until the fragment's card is set before reading items.
 */
package meridian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meridian.api.UrlBuilder;
import meridian.app2.ContentLink;
import meridian.app2.ListGroup;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ListsTest extends SiteTestBase {

  /**
   * The container id differs by screen: android.R.id.content for the list page and
   * android.R.id.list in the tabbed screen.
   */
  static ItemListFragment list(android.support.v4.app.FragmentActivity activity, int id) {
    return (ItemListFragment) activity.getSupportFragmentManager().findFragmentById(id);
  }

  @Test
  public void listPageShowsItsSectionsAndOpensAnItem() throws Exception {
    open("campus");
    ListViewActivity activity = Robolectric.buildActivity(ListViewActivity.class,
        IntentFactory.listIntent(context, "news", "Library News")).setup().get();
    final ItemListFragment fragment = list(activity, android.R.id.content);
    waitFor(() -> fragment.card != null);
    // two sections: a label before each section's links
    assertEquals(5, fragment.items.size());
    // Rows mix section labels and links: two labels plus three links give the five rows, and row 0
    // is a ListGroup label.
    assertEquals(ListGroup.class, fragment.items.get(0).getClass());

    // Position 1 is the first link under the first label; clicking it must start another activity.
    fragment.frame.getListView().performItemClick(null, 1, 1);
    assertNotNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void tabbedListLoadsEachTabOnceAndSwitchesBetweenThem() throws Exception {
    // a second list for the second tab, in a copy of the sample data
    Path data = Files.createTempDirectory("tabs");
    // The sample data is copied so that the shared stub data stays unchanged for other tests.
    copy(new File("stubs/data").toPath(), data);
    Path app = data.resolve("sites/campus/app.json");
    JSONObject json = new JSONObject(new String(Files.readAllBytes(app), StandardCharsets.UTF_8));
    // One section with one item: the tab later shows exactly one row, so a single-section list
    // gets no label row.
    json.getJSONObject("lists").put("events", new JSONObject("{\"style\":\"cell_style_2\",\"sections\":[{\"title\":\"Today\",\"items\":[{\"title\":\"Book club\",\"description\":\"Thursday 18:00\"}]}]}"));
    Files.write(app, json.toString().getBytes(StandardCharsets.UTF_8));
    // The running server serves the original data, so it is replaced by one serving the copy, and
    // the base URL is rebuilt from the new server's port.
    server.stop();
    server = StubServer.start(data.toFile(), 0);
    UrlBuilder.setBaseUrl("http://127.0.0.1:" + server.port() + "/api");
    // The site is opened only after the swap, so it loads from the copy.
    open("campus");

    ContentLink link = new ContentLink(new JSONObject("{\"id\":\"tabs\",\"type\":\"tabs\",\"title\":\"What's on\","
        + "\"slots\":[{\"title\":\"News\",\"path\":\"lists/news\"},{\"title\":\"Events\",\"path\":\"lists/events\"}]}"));
    Intent intent = IntentFactory.intentForLink(context, link);
    TabbedListActivity activity = Robolectric.buildActivity(TabbedListActivity.class, intent).setup().get();
    final ItemListFragment fragment = list(activity, android.R.id.list);
    waitFor(() -> fragment.card != null);
    assertEquals(5, fragment.items.size());

    // Selecting index 1 loads the events list into the same fragment; the wait ends when its
    // single row is there.
    activity.onIndexSelected(1);
    waitFor(() -> fragment.items.size() == 1);
    assertEquals("Book club", ((ContentLink) fragment.items.get(0)).getTitle());

    activity.onIndexSelected(0);
    // Back on tab 0, no load task is started and the five rows come back at once, so each tab is
    // loaded only once.
    assertNull(fragment.loadTask);
    assertEquals(5, fragment.items.size());
  }

  /**
   * Files.walk visits each directory before its contents, so every directory is created before the
   * files in it are copied. The root relativizes to an empty path and maps onto the target itself.
   */
  static void copy(Path from, Path to) throws Exception {
    // try-with-resources closes the walk stream, which holds open directory handles.
    try (java.util.stream.Stream<Path> paths = Files.walk(from)) {
      for (Path p : (Iterable<Path>) paths::iterator) {
        Path target = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(target);
        else Files.copy(p, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}
