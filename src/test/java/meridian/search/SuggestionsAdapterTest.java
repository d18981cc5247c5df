package meridian.search;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import meridian.api.UrlBuilder;
import meridian.app2.Site;
import meridian.net.HttpCacheManager;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsAdapterTest {
    StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(new File("stubs/data"), 0);
        UrlBuilder.setBaseUrl("http://127.0.0.1:" + server.port() + "/api");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void typedTextSuggestsMatchingSitesAndNothingWhenEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        SuggestionsAdapter adapter = new SuggestionsAdapter(context, new HttpCacheManager(context));
        SuggestionItem rows = (SuggestionItem) adapter.runQueryOnBackgroundThread("pier");
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("Harbor Hall", rows.getString(rows.getColumnIndex("suggest_text_1")));
        assertEquals("harbor", ((Site) rows.getObject(rows.getColumnIndex("meridian_model_appinfo"))).id);
        assertEquals(0, adapter.runQueryOnBackgroundThread(" ").getCount());
    }
}
