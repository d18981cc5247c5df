package meridian.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import meridian.app2.Placemark;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends SiteTestBase {

  /** A custom-UI site shows the page in the default template, for the page the link names. */
  @Test
  public void customUiPageOpensTheLinkedPageInTheTemplate() throws Exception {
    open("harbor");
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
    context.sendBroadcast(IntentFactory.openMeridianUriIntent(context, "http://fakedomain/placemarks/directions?to=cafe,gallery"));
    ShadowLooper.idleMainLooper();
    Intent opened = shadowOf(RuntimeEnvironmentHolder.app()).getNextStartedActivity();
    assertEquals(FindLocationActivity.class.getName(), opened.getComponent().getClassName());
    List targets = (List) opened.getSerializableExtra("meridian.ToNearestPlacemark");
    assertEquals("cafe", ((Placemark) targets.get(0)).id);
    assertEquals("gallery", ((Placemark) targets.get(1)).id);
  }

  static final class RuntimeEnvironmentHolder {
    static android.app.Application app() {
      return org.robolectric.RuntimeEnvironment.getApplication();
    }
  }
}
