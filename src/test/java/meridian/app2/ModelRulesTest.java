/*
 * Builds AppConfig objects directly, from temporary app.xml and appdata.json folders, from
 * in-memory placemarks, or from JSON. It then checks model rules: facility grouping for a custom
 * UI, placing points in the innermost enclosing outline, standard-UI properties and landmark
 * copies, and template path inheritance. Two tests install their config with AppConfig.setInstance
 * before they query MapData or SearchCategory.
 */
package meridian.app2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  /**
   * JUnit creates a new instance for each test method, so every test gets this Robolectric
   * application context.
   */
  Context context = RuntimeEnvironment.getApplication();

  /**
   * The test JSON uses single quotes, which the org.json parser accepts.
   */
  private static Placemark placemark(String json) throws Exception {
    return new Placemark(new JSONObject(json));
  }

  /**
   * Each element is cast to Placemark, so a list holding any other type throws ClassCastException.
   */
  private static List<String> names(List placemarks) {
    List<String> names = new ArrayList<String>();
    for (Object p : placemarks)
      names.add(((Placemark) p).name);
    return names;
  }

  @Test
  public void customUiFacilitiesKeepPlacemarksWithHoursAndGetANearestGroupPerType() throws Exception {
    // The TemporaryFolder rule gives each test a fresh directory and deletes it afterwards.
    File dir = folder.newFolder("site");
    Files.write(new File(dir, "app.xml").toPath(), ("<app><properties/><templates>"
        + "<template id='cafe' for='facility' name='Cafe' category='Food'/>"
        + "<template id='bar' for='facility' name='Bar' category='Food'/>"
        + "<template id='atm' for='facility' name='ATM' category='Money' hidden='true'/>"
        + "</templates></app>").getBytes(StandardCharsets.UTF_8));
    // Of the five placemarks, c has no hours, d is a bar without hours, and e has the hidden ATM
    // template; only a and b qualify for the Food group's list.
    Files.write(new File(dir, "appdata.json").toPath(), ("{'map_mode': 0, 'pages': [], 'events': [], 'map_groups': [],"
        + " 'maps': [], 'routing_data': [], 'portals': [], 'placemarks': ["
        + "{'id': 'b', 'name': 'Bean', 'type': 'cafe', 'hours': '8-18', 'rank': 2},"
        + "{'id': 'a', 'name': 'Aroma', 'type': 'cafe', 'hours': '7-12', 'rank': 1},"
        + "{'id': 'c', 'name': 'Closed', 'type': 'cafe'},"
        + "{'id': 'd', 'name': 'Dive', 'type': 'bar'},"
        + "{'id': 'e', 'name': 'Cash', 'type': 'atm', 'hours': '0-24', 'key': '4-8-15-16-23-42'}]}")
        .getBytes(StandardCharsets.UTF_8));

    // This constructor reads app.xml and appdata.json from dir.
    AppConfig config = new AppConfig(new Site("s", "S"), dir, context);

    assertEquals(1, config.facilityGroups.size()); // the hidden ATM template makes no group
    FacilityGroup food = (FacilityGroup) config.facilityGroups.get(0);
    assertEquals("Food", food.getTitle());
    // Aroma before Bean matches both rank 1 before rank 2 and name order, so this line alone does
    // not tell the two apart.
    assertEquals(Arrays.asList("Aroma", "Bean"), names(food.placemarks));
    // The first subgroup takes its name from the cafe template's name, Cafe.
    assertEquals("Nearest Cafe", ((FacilityGroup) food.subGroups.get(0)).name);
    // The bar type still gets its own subgroup, even though its only placemark has no hours.
    assertEquals("bar", ((FacilityGroup) food.subGroups.get(1)).type);
    assertEquals(Arrays.asList("Aroma", "Bean"), names(config.getLandmarks())); // rank > 0, by rank
    assertEquals(1, config.mapMode); // the placemark key overrides map_mode
  }

  @Test
  public void pointsGoToTheInnermostAreaThatContainsThem() throws Exception {
    AppConfig config = new AppConfig();
    // The hall covers 0–100 on both axes and the room covers 10–40 inside it. p at (50,50) lies
    // only in the hall, r at (20,20) lies in both, and q at (150,150) lies in neither while still
    // inside the 200x200 map.
    config.addPlacemarks(Arrays.asList(
        placemark("{'id': 'hall', 'map_id': 'm', 'outline': [[0, 0], [100, 0], [100, 100], [0, 100]]}"),
        placemark("{'id': 'room', 'map_id': 'm', 'outline': [[10, 10], [40, 10], [40, 40], [10, 40]]}"),
        placemark("{'id': 'p', 'map_id': 'm', 'x': 50, 'y': 50}"),
        placemark("{'id': 'r', 'map_id': 'm', 'x': 20, 'y': 20}"),
        placemark("{'id': 'q', 'map_id': 'm', 'x': 150, 'y': 150}")));
    // The config is installed as the shared instance before the MapData root group is built and
    // searched.
    AppConfig.setInstance(config);
    PlacemarkGroup root = new MapData(new JSONObject("{'id': 'm', 'width': 200, 'height': 200}")).rootGroup();

    // r lies in both outlines; the group found is rooted at the smaller room.
    assertSame(config.placemarks.get("room"), root.findGroup(config.placemarks.get("r")).root);
    assertSame(config.placemarks.get("hall"), root.findGroup(config.placemarks.get("p")).root);
    // A point outside every outline gives a group whose root is null, not a null group.
    assertNull(root.findGroup(config.placemarks.get("q")).root);
  }

  @Test
  public void standardUiSearchUrlIsAUriAndLandmarksAreACopy() throws Exception {
    Site site = new Site("s", "S");
    // standardUi is set on the Site before construction, so the JSON takes the layout with
    // settings, maps, facilities, properties and landmarks.
    site.standardUi = true;
    AppConfig config = new AppConfig(site, new JSONObject("{'settings': {}, 'maps': [], 'facilities': {},"
        + " 'properties': {'search_url': 'http://127.0.0.1/search'}, 'landmarks': [{'id': 'x', 'name': 'X'}]}"), context);

    // The search_url string is stored as a Uri, not as the raw string.
    assertEquals(Uri.parse("http://127.0.0.1/search"), config.properties.get("search_url"));
    List landmarks = config.getLandmarks();
    landmarks.clear(); // FindLocationActivity removes the pinned ones from what it gets
    // Clearing the returned list leaves the config's landmarks intact, and each call hands back a
    // new list.
    assertEquals(1, config.getLandmarks().size());
    assertNotSame(landmarks, config.getLandmarks());
    // A site without a settings object is built too.
    assertEquals("", new AppConfig(site, new JSONObject("{'maps': [], 'facilities': {}, 'properties': {}, 'landmarks': []}"), context).mseServer);
  }

  @Test
  public void templateTakesItsRootsPathInTheV3FolderAtAnyDepth() throws Exception {
    File dir = folder.newFolder("site");
    // shop carries the path; gifts inherits from shop, and cards inherits from gifts, two levels
    // away.
    Files.write(new File(dir, "app.xml").toPath(), ("<app><properties/><templates><template id='shop' path='templates/shop.html'/>"
        + "<template id='gifts' inherits='shop'/><template id='cards' inherits='gifts'/></templates></app>").getBytes(StandardCharsets.UTF_8));
    AppConfig config = new AppConfig(new Site("s", "S"), dir, context);
    AppConfig.setInstance(config);

    // templates/shop.html is reported as templates_v3/shop.html for both descendants.
    assertEquals("templates_v3/shop.html", ((SearchCategory) config.templatesById.get("gifts")).getPath());
    assertEquals("templates_v3/shop.html", ((SearchCategory) config.templatesById.get("cards")).getPath());
  }
}
