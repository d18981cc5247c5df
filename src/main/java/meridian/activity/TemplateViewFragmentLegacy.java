package meridian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import meridian.app2.AppConfig;
import meridian.app2.AppManager;
import meridian.app2.Link;
import meridian.app2.Placemark;
import meridian.app2.SearchCategory;
import meridian.ids.IdResources;
import meridian.ids.LayoutResources;
import meridian.api.UrlBuilder;
import meridian.util.Analytics;
import meridian.util.BitmapLoader;
import meridian.util.DebugFlags;
import meridian.util.JsonUtils;
import meridian.view.HeaderView;
import meridian.view.ProgressOverlay;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateViewFragmentLegacy extends Fragment {
    /**
     * Set in loadTemplate and null until a template loads, which onDestroy checks;
     * ShowPreviewRunnable removes the overlay from it.
     */
    FrameLayout frame;
    /**
     * Inflated once in onCreate and returned again by every onCreateView.
     */
    protected View rootView;
    /**
     * Hidden in onCreate and shown by TemplateWebViewClient when a page finishes loading.
     */
    WebView webView;
    private HeaderView header;

    // Calls the named page function only if the page defines it
    void callJsFunction(final String name) {
        // For the name viewDidAppear this loads javascript:if (window.viewDidAppear)
        // viewDidAppear(); so a page without that function sees nothing happen.
        this.webView.loadUrl(String.format("javascript:if (window.%s) %s();", name, name));
    }

    /**
     * Null when the fragment sits in another activity, in which case onCreate loads no template.
     */
    protected Intent getLaunchIntent() {
        return this.getActivity() instanceof TemplateViewActivity ? this.getActivity().getIntent() : null;
    }

    /**
     * Needs onCreate to have set rootView, header and webView first. A null uri means a packaged
     * template, whose file URL is built from app config with apilevel, apiproxy, appid, apphash,
     * appdata and appserver parameters, plus urlscheme and the caller's query when present.
     */
    @SuppressLint("NewApi")
    private void loadTemplate(final SearchCategory cat, String uri, final String query) {
        String id = cat.id;
        // The query only tags the analytics path: id menu with query a=1 is tracked as /<full site
        // id>/templates/menu?a=1.
        if (query != null) {
            id = id + "?" + query;
        }
        Analytics.trackPageView(String.format("/%s/templates/%s", AppConfig.getInstance().site.getFullId(), id));
        this.header.setTitle(cat.name);
        this.frame = (FrameLayout)this.rootView.findViewById(IdResources.mr_frame);
        // The overlay covers the frame until ShowPreviewRunnable removes it after the page
        // finishes.
        final ProgressOverlay overlay = ProgressOverlay.show(this.frame, ProgressOverlay.MODE_SPINNER, true);
        // A tiled pattern image takes precedence; the background color is used only when there is
        // no pattern and the color starts with #.
        if (cat.pattern.length() > 0) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDensity = DebugFlags.densityDpi;
                final Bitmap image = BitmapFactory.decodeFile(AppConfig.getInstance().getFile(cat.pattern).getPath(), options);
                final BitmapDrawable draw = new BitmapDrawable(AppConfig.getInstance().getContext().getResources(), image);
                draw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                // setBackground exists only from Jelly Bean on, so older versions use the
                // deprecated setter.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    overlay.setBackgroundDrawable(draw);
                }
                else {
                    overlay.setBackground(draw);
                }
            }
            catch (Exception e) {
                System.out.println("Error while setting background pattern: " + e);
            }
        }
        else if (cat.background.startsWith("#")) {
            overlay.setBackgroundColor(Color.parseColor(cat.background));
        }
        if (uri == null) {
            final File file = AppConfig.getInstance().getFile(cat.getPath());
            // The apiproxy name __localserver__ matches the JavaScript interface registered below,
            // so pages reach AppManager through it.
            String param = String.format("?apilevel=4&apiproxy=__localserver__&appid=%s&apphash=%s&appdata=%s&appserver=%s", AppConfig.getInstance().site.id, AppConfig.getInstance().readHash(), AppConfig.getInstance().getFile("appdata.json"), UrlBuilder.getBaseUrl(false) + "/");
            final String sc = BitmapLoader.getStringResource(AppConfig.getInstance().context, "url_scheme");
            if (sc != null) {
                param = param + "&urlscheme=" + sc;
            }
            if (query != null && query.length() > 0) {
                // The caller's query follows the fixed parameters, so a query b=2 ends the URL
                // with &b=2.
                param = param + "&" + query;
            }
            uri = "file://" + file.getPath() + param;
        }
        // A title query parameter in either the built or the given URL replaces the category name
        // set in the header above.
        final String title = Uri.parse(uri).getQueryParameter("title");
        if (title != null && title.length() > 0) {
            this.header.setTitle(title);
        }
        // Both clients hold a reference to this fragment until onDestroy clears them.
        this.webView.setWebViewClient(new TemplateWebViewClient(this));
        this.webView.setWebChromeClient(new TemplateWebChromeClient(this));
        this.webView.addJavascriptInterface(AppManager.getInstance(), "__localserver__");
        this.webView.loadUrl(uri);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view;
        // rootView is null only if onCreate has not run; otherwise the same view is detached from
        // any earlier parent, because a view that still has a parent cannot be added to a new one.
        if (this.rootView == null) {
            view = null;
        }
        else {
            final ViewParent parent = this.rootView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(this.rootView);
            }
            view = this.rootView;
        }
        return view;
    }

    @Override
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating here rather than in onCreateView keeps the WebView and its loaded page when
        // the fragment's view is recreated.
        this.rootView = this.getActivity().getLayoutInflater().inflate(LayoutResources.mr_template_view, null, false);
        this.header = (HeaderView)this.rootView.findViewById(IdResources.mr_header);
        if (!this.shouldShowHeader()) {
            this.header.setVisibility(View.GONE);
        }
        this.webView = (WebView)this.rootView.findViewById(IdResources.mr_webView);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDefaultTextEncodingName("utf-8");
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAllowFileAccess(true);
        // These file-URL settings exist only from API 16; file pages may load other file URLs but
        // not content from other origins.
        if (Build.VERSION.SDK_INT >= 16) {
            this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            this.webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setDatabasePath(this.getActivity().getDir("localstorage", Context.MODE_PRIVATE).getAbsolutePath());
        this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Stays invisible until onPageFinished, so the overlay shows instead of a half-loaded
        // page.
        this.webView.setVisibility(View.INVISIBLE);
        final Intent launchIntent = this.getLaunchIntent();
        if (launchIntent != null) {
            // A serialized template definition wins over a template id; its URL may be absent, in
            // which case loadTemplate builds the local file URL.
            if (launchIntent.hasExtra("meridian.TemplateDefinition")) {
                this.header.setVisibility(View.GONE);
                final String u = launchIntent.getStringExtra("meridian.TemplateURL");
                final SearchCategory category = (SearchCategory)launchIntent.getSerializableExtra("meridian.TemplateDefinition");
                if (category.background.startsWith("#")) {
                    this.webView.setBackgroundColor(Color.parseColor(category.background));
                }
                this.loadTemplate(category, u, null);
            }
            else {
                final String id = launchIntent.getStringExtra("meridian.TemplateId");
                final String query = launchIntent.getStringExtra("meridian.TemplateQuery");
                // An id missing from templatesById leaves the page unloaded, with only the header
                // tinted.
                final SearchCategory cat = (SearchCategory)AppConfig.getInstance().templatesById.get(id);
                this.header.setTint(AppConfig.getInstance());
                if (cat != null) {
                    this.loadTemplate(cat, null, query);
                }
            }
        }
    }

    public void browse(final JSONObject data) {
        try {
            final Uri uri = Uri.parse(data.getString("url"));
            this.startActivity(IntentFactory.intentForUri(this.getActivity(), uri));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds Placemark objects from placemark_set or, when that is absent, from a single placemark
     * wrapped in a one-element array. Directions start from from_placemark when it is given.
     */
    public void getDirections(final JSONObject data) {
        try {
            final JSONObject placemark = data.optJSONObject("placemark");
            final JSONArray placemarkSet = data.optJSONArray("placemark_set");
            final JSONObject fromPlacemark = data.optJSONObject("from_placemark");
            // A single placemark is used only when no placemark set is given
            final JSONArray placemarks = placemark != null && placemarkSet == null
                    ? new JSONArray(Arrays.asList(new JSONObject[] { placemark })) : placemarkSet;
            final List list = new ArrayList<>();
            for (final JSONObject item : (List<JSONObject>) JsonUtils.toObjectList(placemarks)) {
                list.add(new Placemark(item));
            }
            if (fromPlacemark != null) {
                final Placemark from = new Placemark(fromPlacemark);
                this.startActivity(IntentFactory.directionsIntent(AppConfig.getInstance(), list, null, from));
            }
            else {
                this.startActivity(IntentFactory.directionsIntent(AppConfig.getInstance(), list, null, null));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the url as video/mp4 whatever its extension, after tracking it with the URL encoded
     * into the analytics path.
     */
    public void playMedia(final JSONObject data) {
        try {
            final Uri uri = Uri.parse(data.getString("url"));
            Analytics.trackPageView(String.format("/%s/media/%s", AppConfig.getInstance().site.getFullId(), Uri.encode(uri.toString())));
            this.startActivity(new Intent("android.intent.action.VIEW").setDataAndType(uri, "video/mp4"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a slideshow of Link items from the images array, starting at index, which defaults to
     * 0.
     */
    public void showImages(final JSONObject data) {
        try {
            final JSONArray images = data.optJSONArray("images");
            final List list = new ArrayList<>();
            for (final JSONObject item : (List<JSONObject>) JsonUtils.toObjectList(images)) {
                list.add(new Link(item));
            }
            final int index = data.optInt("index", 0);
            this.startActivity(SlideshowActivity.createIntent(AppConfig.getInstance(), list, index));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        // Detaching the clients stops page callbacks from reaching this fragment after it is
        // destroyed.
        this.webView.setWebViewClient(null);
        this.webView.setWebChromeClient(null);
        // frame is null when no template was ever loaded.
        if (this.frame != null) {
            this.frame.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.callJsFunction("viewWillDisappear");
        this.callJsFunction("viewDidDisappear");
    }

    @Override
    public final void onStart() {
        super.onStart();
        // This can run before the first page has loaded; the guard makes the calls do nothing
        // then, and onPageFinished sends viewDidAppear itself.
        this.callJsFunction("viewWillAppear");
        this.callJsFunction("viewDidAppear");
    }

    /**
     * Subclasses return false to hide the header; a template definition in the launch intent hides
     * it regardless.
     */
    protected boolean shouldShowHeader() {
        return true;
    }
}
