/*
 * Checks that SuggestionsAdapter turns typed text into site suggestions by calling its query
 * directly on the test thread. The result is a SuggestionItem cursor whose suggest_text_1 column
 * holds the site name and whose meridian_model_appinfo column holds the Site object itself.
 */
package meridian.search;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import meridian.app2.Site;
import meridian.net.HttpCacheManager;
import meridian.app.HostTestBase;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsAdapterTest extends HostTestBase {
    @Test
    public void typedTextSuggestsMatchingSitesAndNothingWhenEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        SuggestionsAdapter adapter = new SuggestionsAdapter(context, new HttpCacheManager(context));
        SuggestionItem rows = (SuggestionItem) adapter.runQueryOnBackgroundThread("pier");
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("Harbor Hall", rows.getString(rows.getColumnIndex("suggest_text_1")));
        assertEquals("harbor", ((Site) rows.getObject(rows.getColumnIndex("meridian_model_appinfo"))).id);
        // Text made only of whitespace yields an empty cursor, so blank input suggests nothing.
        assertEquals(0, adapter.runQueryOnBackgroundThread(" ").getCount());
    }
}
