/*
 * Robolectric tests of page screens on the campus and harbor sites: a page link opened through
 * PageActivity, a hosted web page, template pages in web views, and the slideshow. Every test
 * opens a site first, and tests that reach the test server build their URLs from server.port(). A
 * page link is checked through the intent that the finishing activity starts. Web views are
 * checked through their shadows and settings.
 */
package meridian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meridian.app2.AppConfig;
import meridian.app2.Link;
import meridian.app2.SearchCategory;
import meridian.ids.IdResources;

@RunWith(RobolectricTestRunner.class)
public class PagesTest extends SiteTestBase {

  @Test
  public void pageIsFetchedAndOpenedAsItsKindOfScreen() throws Exception {
    open("campus");
    final PageActivity activity = Robolectric.buildActivity(PageActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("meridian://fakedomain/pages/news"))).setup().get();
    // PageActivity fetches the page, starts the screen for its kind and finishes; after the wait,
    // the started intent is available.
    waitFor(() -> activity.isFinishing());
    Intent opened = shadowOf(activity).getNextStartedActivity();
    // the news page is a list page
    assertEquals(ListViewActivity.class.getName(), opened.getComponent().getClassName());
    // The list URL extra carries the site id and the page id as query parameters.
    assertEquals("list?id=campus&page_id=news", opened.getStringExtra("meridian.ListUrl"));
  }

  @Test
  public void hostedPageGetsTheSiteAndThemeParameters() throws Exception {
    open("campus");
    String url = "http://127.0.0.1:" + server.port() + "/files/campus/loans.html";
    HostedBrowserActivity activity = Robolectric.buildActivity(HostedBrowserActivity.class,
        HostedBrowserActivity.createUrlIntent(context, url, "My loans", false)).setup().get();
    // The shadow reports the last URL loaded. Its query must carry appid campus, primary_color
    // #145A32 and inner_style light, added after the given URL.
    Uri loaded = Uri.parse(shadowOf(activity.webView).getLastLoadedUrl());
    assertTrue(loaded.toString().startsWith(url));
    assertEquals("campus", loaded.getQueryParameter("appid"));
    assertEquals("#145A32", loaded.getQueryParameter("primary_color"));
    assertEquals("light", loaded.getQueryParameter("inner_style"));
  }

  /** A template page from the app's files may read the site's files but reaches no other origin; one defined without a colour opens too. */
  @Test
  public void templatePagesReadFilesButReachNoOtherOrigin() throws Exception {
    // v3Templates is set on the site of the returned config, so the campus template is opened by
    // name, kind and kind id.
    open("campus").site.v3Templates = true;
    WebView v3 = (WebView) Robolectric.buildActivity(TemplateViewActivity.class, new Intent()
        .putExtra("meridian.TemplateName", "default_page.html").putExtra("meridian.TemplateKind", "page").putExtra("meridian.TemplateKindId", "hours"))
        .create().start().get().findViewById(IdResources.mr_webView);
    open("harbor");
    // A freshly made SearchCategory is the definition with no colour, loaded from a file URL.
    WebView v2 = (WebView) Robolectric.buildActivity(TemplateViewActivity.class, new Intent()
        .putExtra("meridian.TemplateDefinition", new SearchCategory()).putExtra("meridian.TemplateURL", "file:///data/venue.html"))
        .create().start().get().findViewById(IdResources.mr_webView);
    // Both web views must refuse universal access from file URLs while allowing file access from
    // file URLs.
    for (WebView view : new WebView[] { v3, v2 }) {
      assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
      assertTrue(view.getSettings().getAllowFileAccessFromFileURLs());
    }
  }

  @Test
  public void slideshowShowsTheImagesOneAfterAnother() throws Exception {
    AppConfig config = open("campus");
    // Both slides use the same image URL, so only their captions tell them apart.
    String logo = "http://127.0.0.1:" + server.port() + "/files/campus/logo.png";
    List links = new ArrayList();
    links.add(new Link(new JSONObject().put("url", logo).put("caption", "Front")));
    links.add(new Link(new JSONObject().put("url", logo).put("caption", "Back")));
    final SlideshowActivity activity = Robolectric.buildActivity(SlideshowActivity.class,
        SlideshowActivity.createIntent(config, links, 0)).setup().get();
    final ImageView image = (ImageView) activity.findViewById(IdResources.mr_image);
    // The image loads after setup, so the test waits for a drawable.
    waitFor(() -> image.getDrawable() != null);
    assertNotNull(image.getDrawable());
    assertEquals("Front", ((TextView) activity.findViewById(IdResources.mr_caption)).getText().toString());
    // On the first slide the left button is disabled.
    assertFalse(activity.findViewById(IdResources.mr_leftButton).isEnabled());

    // One click right moves to the second and last slide, so the right button is disabled.
    activity.findViewById(IdResources.mr_rightButton).performClick();
    assertEquals("Back", ((TextView) activity.findViewById(IdResources.mr_caption)).getText().toString());
    assertFalse(activity.findViewById(IdResources.mr_rightButton).isEnabled());
  }
}
