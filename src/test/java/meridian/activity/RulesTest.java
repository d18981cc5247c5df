package meridian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import meridian.app2.AppConfig;
import meridian.app2.Placemark;
import meridian.location.LocationFix;
import meridian.location.LocationHelper;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = meridian.view.RealZoomButtonsController.class)
public class RulesTest extends SiteTestBase {

  /** A custom-UI site shows the page in the default template, for the page the link names. */
  @Test
  public void customUiPageOpensTheLinkedPageInTheTemplate() throws Exception {
    open("harbor");
    // create() is enough: the page screen starts the template screen while being created.
    PageActivity activity = Robolectric.buildActivity(PageActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("meridian://fakedomain/pages/about"))).create().get();
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(TemplateViewActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("about", opened.getStringExtra("meridian.TemplateKindId"));
  }

  /** A page's app-scheme link is broadcast and the link opener starts the screen it names. */
  @Test
  public void appSchemeLinkFromAPageIsOpened() throws Exception {
    open("harbor");
    // The link is broadcast as a page would send it; an http URI with the app's domain counts as
    // an app link.
    context.sendBroadcast(IntentFactory.openMeridianUriIntent(context, "http://fakedomain/placemarks/directions?to=cafe,gallery"));
    // Runs the main looper so the broadcast is delivered.
    ShadowLooper.idleMainLooper();
    // The opener starts the screen from the application, so the started intent is on the
    // application's shadow.
    Intent opened = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    // directions to both: from the current fix, or through the find-location screen
    List targets = (List) opened.getSerializableExtra("meridian.ToNearestPlacemark");
    assertEquals("cafe", ((Placemark) targets.get(0)).id);
    assertEquals("gallery", ((Placemark) targets.get(1)).id);
    // a directions link naming no targets opens nothing
    assertNull(IntentFactory.intentForUri(context, Uri.parse("meridian://fakedomain/placemarks/directions")));
  }

  /** A section label in a card of several sections opens that section, whatever its row. */
  @Test
  public void sectionLabelOpensItsOwnSection() throws Exception {
    open("campus");
    ListViewActivity activity = Robolectric.buildActivity(ListViewActivity.class,
        IntentFactory.listIntent(context, "news", "Library News")).setup().get();
    final ItemListFragment fragment = (ItemListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    waitFor(() -> fragment.card != null);
    // rows: This week, 2 links, Services, 1 link
    new ItemClickListener(fragment).onItemClick(null, null, 3, 3);
    // Row 3 is the Services label, which belongs to section 1.
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(1, opened.getIntExtra("meridian.ListSection", -1));
    assertEquals("Services", opened.getStringExtra("meridian.ListTitle"));
  }

  /** A hosted page asks for the location through the web bridge and its callback is called. */
  @Test
  public void hostedPageLocationCommandCallsThePageBack() throws Exception {
    open("campus");
    HostedBrowserActivity activity = Robolectric.buildActivity(HostedBrowserActivity.class,
        HostedBrowserActivity.createUrlIntent(context, "http://127.0.0.1:" + server.port() + "/files/campus/loans.html", "My loans", false)).setup().get();
    new HostedWebViewClient(activity).shouldOverrideUrlLoading(activity.webView,
        "cmd://" + Uri.encode("{\"name\":\"getLocation\",\"data\":{\"callback\":\"onLocation\"}}"));
    // Without a fix, the callback gets an empty JSON object.
    assertEquals("javascript:if(window.onLocation) onLocation('{}');", shadowOf(activity.webView).getLastLoadedUrl());

    // with a fix, its bounds in figures the page reads in any language
    ReflectionHelpers.setStaticField(LocationHelper.class, "bestFix", new LocationFix("c1", new RectF(1.5f, 2, 4.5f, 6), new Date()));
    Locale locale = Locale.getDefault();
    // German formats decimals with a comma; the expected text keeps dots, so the bounds must be
    // formatted the same in every locale.
    Locale.setDefault(Locale.GERMANY);
    try {
      HostedBrowserActivity.sendLocationToPage(activity);
    } finally {
      // Restores the locale and the static fix so later tests are not affected.
      Locale.setDefault(locale);
      ReflectionHelpers.setStaticField(LocationHelper.class, "bestFix", null);
    }
    // The rect (1.5, 2, 4.5, 6) becomes origin {1.50, 2.00} and size {3.00, 4.00}: width 4.5 -
    // 1.5, height 6 - 2.
    assertEquals("javascript:if(window.onLocation) onLocation('{\"bounds\":\"{{1.50, 2.00}, {3.00, 4.00}}\",\"map_id\":\"c1\"}');",
        shadowOf(activity.webView).getLastLoadedUrl());
  }

  /** A map whose group is not known yet has its group fetched from the server when it is shown. */
  @Test
  public void unknownMapGroupIsFetched() throws Exception {
    final AppConfig config = open("harbor");
    // Clearing the groups makes h2's group unknown, so showing the map has to fetch it.
    config.mapGroups.clear();
    Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("meridian.activity.MapFragment.mapkey", "h2")).setup();
    // h2 belongs to the "hall" group on the server.
    waitFor(() -> config.mapGroups.containsKey("hall"));
    assertTrue(config.mapGroups.containsKey("hall"));
  }
}
