/*
 * Exercises HeaderView under Robolectric with native graphics. The first test themes a header,
 * adds two tabs from newTab and selects one. It then checks each tab's text colour, the selected
 * tab's state-list background, and that switching tabs off puts a different background on the
 * header. The second test writes a PNG into the cache directory and checks that the header shows
 * it as its title image when given only a plain path.
 */
package meridian.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** A header with tabs, themed and filled the way PlacesActivity does it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeaderViewTest {

    @Test
    public void tabsTakeTheThemeAndFollowTheSelection() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        HeaderView header = new HeaderView(activity, null);
        header.setHasTabs(true);
        // The asserts below expect the selected tab's text to take the white passed here, while an
        // unselected tab takes header.titleLight.
        header.applyTheme(Color.rgb(126, 156, 177), Color.WHITE, true);
        header.setTitle("Places");
        TabView all = (TabView) header.newTab(activity, "All");
        TabView featured = (TabView) header.newTab(activity, "Featured");
        LinearLayout tabs = new LinearLayout(activity);
        tabs.addView(all);
        tabs.addView(featured);
        header.addView(tabs);
        activity.setContentView(header);

        // Only the second tab is selected, so the first one's text colour is compared with the
        // header's titleLight field rather than with a fixed colour.
        featured.setSelected(true);

        assertEquals("Featured", featured.titleView.getText().toString());
        assertEquals(Color.WHITE, featured.titleView.getCurrentTextColor());
        assertEquals(header.titleLight, all.titleView.getCurrentTextColor());
        // getCurrent returns the state-list entry for the tab's present state, here selected, and
        // that entry must be a nine-patch.
        assertTrue(((StateListDrawable) featured.getBackground()).getCurrent() instanceof NinePatchDrawable);
        Drawable withTabs = header.getBackground();
        header.setHasTabs(false);
        // assertNotSame checks only that a different Drawable object was set, not how it looks.
        assertNotSame(withTabs, header.getBackground());
    }

    @Test
    public void aTitleImageIsShownFromABareFilePath() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        HeaderView header = new HeaderView(activity, null);
        File logo = new File(activity.getCacheDir(), "logo.png");
        FileOutputStream out = new FileOutputStream(logo);
        // The bitmap is 20 by 10 pixels; its width of 20 is what the last assert reads back from
        // the image view.
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        header.setTitle(Uri.parse(logo.getPath()));

        // The title image view is read by reflection from the private titleImage field.
        assertEquals(20, ((ImageView) ReflectionHelpers.getField(header, "titleImage")).getDrawable().getIntrinsicWidth());
    }
}
