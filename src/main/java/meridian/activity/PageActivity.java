/*
 * Resolves a page link, whose URI path holds a kind and an id, into another screen. With custom UI
 * it forwards straight to TemplateViewActivity using the default_page.html template. With standard
 * UI it shows a spinner and enqueues a fetch of the page through HttpCacheManager, which uses this
 * class's parse, validate and shouldCache callbacks. A successful fetch becomes a ContentLink,
 * whose Intent from IntentFactory is started before this activity finishes.
 */
package meridian.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Locale;

import meridian.net.ApiException;
import meridian.net.AppParseException;
import meridian.net.CachedResponse;
import meridian.net.DataCallback;
import meridian.net.HttpCacheManager;
import meridian.app2.AppConfig;
import meridian.app2.ContentLink;
import meridian.app2.Page;
import meridian.view.ProgressOverlay;

import org.json.JSONException;
import org.json.JSONObject;

public class PageActivity extends Activity implements DataCallback {

    private String pageKind;
    private String pageId;

    private FrameLayout container;
    private HttpCacheManager pageLoader;

    /**
     * Both a missing JSON body and a JSONException become AppParseException, so the loader sees
     * one kind of parse failure.
     */
    private static Page parsePage(CachedResponse response) throws AppParseException {
        JSONObject json = response.getJson();
        if (json == null) {
            throw new AppParseException();
        }
        Page page = null;
        try {
            page = new Page(json);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new AppParseException();
        }
        return page;
    }

    @Override
    public final Object parse(CachedResponse response) throws AppParseException {
        return parsePage(response);
    }

    /**
     * On success opens the linked content and finishes; on failure finishes without a message. The
     * return value reports whether the page was applied.
     */
    @Override
    public final boolean shouldCache(CachedResponse response, Object o) {
        Page page = (Page) o;
        boolean applied;
        if (response.isSuccess()) {
            applied = true;
            ContentLink link = new ContentLink(page);
            startActivity(IntentFactory.intentForLink(this, link));
            finish();
        } else {
            applied = false;
            finish();
        }
        return applied;
    }

    @Override
    public final boolean validate(CachedResponse response, Object o) {
        Page page = (Page) o;
        // A cached response counts as valid only when it is under 60000 ms old and a page was
        // parsed.
        return response.getAge() < 60000 && page != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a config or site id no request can be built, so the activity closes at once.
        if (AppConfig.getInstance() == null || AppConfig.getInstance().getSiteId() == null) {
            finish();
        } else {
            Uri uri = getIntent().getData();
            List<String> segs = uri.getPathSegments();
            // For a path "/page/42" the segments are [page, 42] and pageId is "42"; with fewer
            // than two segments the id falls back to "1".
            pageId = segs.size() >= 2 ? segs.get(1) : "1";
            if (!AppConfig.getInstance().standardUi) {
                Intent intent = new Intent(this, TemplateViewActivity.class)
                        .putExtra("meridian.TemplateName", "default_page.html")
                        .putExtra("meridian.TemplateKind", "page")
                        .putExtra("meridian.TemplateKindId", pageId);
                // Finishing first keeps this forwarding activity out of the back stack once the
                // template screen opens.
                finish();
                startActivity(intent);
            } else {
                pageKind = segs.size() > 0 ? segs.get(0) : "page";

                container = new FrameLayout(this);
                container.setForegroundGravity(Gravity.CENTER);
                container.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                // setBackground exists only from API 16 (JELLY_BEAN); older versions need the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    container.setBackgroundDrawable(AppConfig.getInstance().theme.getPageTextureDrawable());
                } else {
                    container.setBackground(AppConfig.getInstance().theme.getPageTextureDrawable());
                }
                pageLoader = new HttpCacheManager(this);
                setContentView(container);
                ProgressOverlay.show(container, ProgressOverlay.MODE_SPINNER);
                // With pageId "42" this gives "pages/42?id=" followed by the site id.
                String pageUrl = String.format(Locale.US, "pages/%s?id=%s", pageId, AppConfig.getInstance().site.id);
                try {
                    pageLoader.enqueue(pageUrl, this);
                } catch (ApiException e) {
                    // If the request cannot be enqueued the activity closes rather than leaving
                    // the spinner up.
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both fields stay null when onCreate finished early, hence the checks before removing the
        // overlay and releasing the loader.
        if (container != null) {
            ProgressOverlay.removeExisting(container);
        }
        if (pageLoader != null) {
            pageLoader.release();
        }
        super.onDestroy();
    }
}
