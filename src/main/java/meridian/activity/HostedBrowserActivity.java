package meridian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Locale;

import meridian.net.ApiException;
import meridian.net.AppParseException;
import meridian.net.CachedResponse;
import meridian.net.DataCallback;
import meridian.net.HttpCacheManager;
import meridian.session.UserSession;
import meridian.location.LocationFix;
import meridian.location.LocationHelper;
import meridian.app2.AppConfig;
import meridian.app2.Page;
import meridian.ids.IdResources;
import meridian.ids.LayoutResources;
import meridian.ids.StringIds;
import meridian.util.DeviceIdHelper;
import meridian.view.HeaderView;
import meridian.view.ProgressOverlay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen WebView activity that can be used with paths given by the
 * back-end server or with remote URIs.
 * <p/>
 * This activity is intended to be executed via Intent, constructed with
 * one of the static methods in this class.
 *
 * @see #createPageIntent
 * @see #createPageIntentFor
 * @see #createUrlIntent 
 */
@SuppressLint("SetJavaScriptEnabled")
public class HostedBrowserActivity extends Activity implements DataCallback {

    /**
     * Intent extra keys. A page intent carries only PAGE_URI_PARAM. A URL intent carries the other
     * four and always sets HOSTED_PARAM to true.
     */
    private static final String URL_PARAM = "meridian.hb.urlkey";
    private static final String TITLE_PARAM = "meridian.hb.titlekey";
    private static final String HOSTED_PARAM = "meridian.hb.hostedKey";
    private static final String LOGIN_PARAM = "meridian.hb.loginKey";
    private static final String PAGE_URI_PARAM = "meridian.hb.pageurikey";

    /**
     * Creates an intent that will request loading of the back-end
     * page with the given URI/key.
     *
     * @param context an Android Context
     * @param uriKey  a page URI/key such as "contact/abouttheapp"
     * @return a built Intent object that can be passed into
     *     {@link Context#startActivity}.
     */
    public static Intent createPageIntent(Context context, String uriKey) {
        Intent intent = new Intent(context, HostedBrowserActivity.class);
        intent.putExtra(PAGE_URI_PARAM, uriKey);
        return intent;
    }

    /**
     * Creates an intent that will load the given URL in a WebView with
     * the given custom title.  This URL will be hosted, i.e. delivered
     * with the hosting query parameters appended.
     *
     * @param context an Android Context
     * @param url     a remote URL to load
     * @param title   the custom title to display in this page
     * @return a built Intent object that can be passed into
     *     {@link Context#startActivity}.
     */
    public static Intent createTitledUrlIntent(Context context, String url, String title) {
        return createUrlIntent(context, url, title, false);
    }

    /**
     * Creates an intent that will load the given URL in a WebView with
     * the given custom title.  This URL will be hosted, i.e. delivered
     * with the hosting query parameters appended.  Optionally requires that
     * this page is only accessed via a logged in flag.
     *
     * @param context a Android Context
     * @param url   a remote URL to load
     * @param title the custom title to display in this page
     * @param loginRequired true if a logged in user is required
     * @return a built Intent object that can be passed into
     *     {@link Context#startActivity}.
     */
    public static Intent createUrlIntent(Context context, String url, String title, boolean loginRequired) {
        Intent intent = new Intent(context, HostedBrowserActivity.class);
        intent.putExtra(URL_PARAM, url);
        intent.putExtra(TITLE_PARAM, title);
        intent.putExtra(HOSTED_PARAM, true);
        intent.putExtra(LOGIN_PARAM, loginRequired);
        return intent;
    }

    /**
     * Creates an intent that will request loading of the back-end
     * page with the URI/key in the given {@link Page} object.
     *
     * @param context a Android Context
     * @param page    a Page object containing a URI/key
     * @return a built Intent object that can be passed into
     *     {@link Context#startActivity}.
     */
    public static Intent createPageIntentFor(Context context, Page page) {
        Intent intent = new Intent(context, HostedBrowserActivity.class);
        intent.putExtra(PAGE_URI_PARAM, page.uri);
        return intent;
    }

    private View rootView;
    private HeaderView headerView;
    FrameLayout contentFrame;

    /**
     * An absolute remote URL to load. This is only set after successfully
     * loading or receiving a page, or if the URL was passed into this
     * activity via an Intent.
     */
    private String url = null;

    /**
     * Optional title to display for the page, set after loading/receiving
     * the page or if a custom URL/title were passed into this activity.
     */
    private String title = null;
    private LocationHelper locationTracker = null;

    /**
     * True while the page is only known by this.pageKey and still has
     * to be fetched; false once a page has been loaded.
     */
    private boolean hasPageKey;

    /**
     * If true, the next time the page is loaded it will require that
     * a logged in user is active.
     */
    private boolean loginRequired;

    /**
     * If this.hasPageKey, this will contain the key for the desired page.
     */
    private String pageKey;

    private HttpCacheManager pageLoader;
    private BroadcastReceiver locationReceiver;
    WebView webView;
    String jsCallback = null;
    boolean hosted = false;
    private boolean started;

    /**
     * Applies a Page object's data to this, showing an error if the data
     * is not usable.
     *
     * @param response the CachedResponse received by HttpCacheManager
     * @param page     an Page object parsed from the response, or null
     *                 if no object was received
     * @return true if the page object was loaded and rendered
     */
    private boolean applyPage(CachedResponse response, Page page) {
        boolean applied = true;

        // A successful response switches this activity from key mode to URL mode, so the
        // loadContent call below takes the URL branch instead of fetching the page again.
        if (response.isSuccess()) {
            url = page.url;
            title = page.title;
            hasPageKey = false;
            // Only the text "true", in any letter case, turns the login requirement on; any other
            // value turns it off.
            loginRequired = page.loginFlag.equalsIgnoreCase("true");
            loadContent();
        } else {
            try {
                // Cleared before throwError, so a failed response returns false even if nothing is
                // thrown. Since this value is the shouldCache answer, a failure is never cached.
                applied = false;
                response.throwError();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Unable to load page at this time", Toast.LENGTH_LONG).show();
                finish();
            }
        }
        return applied;
    }

    /**
     * Parses the Page JSON object received from the back-end server.
     */
    @Override
    public final Object parse(CachedResponse response) throws AppParseException {
        return parsePage(response);
    }

    /**
     * A response without a JSON body, or with JSON that Page cannot read, is reported as
     * AppParseException.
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
    public final boolean shouldCache(CachedResponse response, Object data) {
        // The page is applied here, on each received response; the returned flag decides whether
        // the response is cached.
        return applyPage(response, (Page) data);
    }

    @Override
    public final boolean validate(CachedResponse response, Object data) {
        // Cached page responses are reused only while younger than 600000 in the units getAge
        // reports; older ones are fetched again.
        return response.getAge() < 600000;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the login screen started by loadContent. After a successful login,
        // loadContent runs again and re-checks the session; any other result closes this page.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                loadContent();
            } else {
                finish();
            }
        }
    }

    /**
     * Sets up this.webView.
     */
    private void initWebView() {
        // The WebView is built and the intent read only once. After a configuration change, the
        // existing WebView keeps its loaded page and is only attached to the new frame.
        if (webView == null) {
            webView = new WebView(this);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

            settings.setDatabasePath(getDir("localstorage", Activity.MODE_PRIVATE).getAbsolutePath());

            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setBackgroundColor(AppConfig.getInstance().theme.getBackgroundColor());
            webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ));
            Intent intent = this.getIntent();
            if (AppConfig.getInstance() != null) {

                // At most one of these is expected to have data,
                // but if both do, we prefer page URI
                url = intent.getStringExtra(URL_PARAM);
                title = intent.getStringExtra(TITLE_PARAM);
                hosted = intent.getBooleanExtra(HOSTED_PARAM, false);
                loginRequired = intent.getBooleanExtra(LOGIN_PARAM, false);
                String pageuri = intent.getStringExtra(PAGE_URI_PARAM);

                if ( !AppConfig.getInstance().standardUi &&
                     url == null &&
                     pageuri != null
                   ) {

                    // If using Custom UI, look up the page in the config
                    // to determine our content URL
                    Page p = (Page) AppConfig.getInstance().pages.get(pageuri);
                    url = p.url;
                    title = p.title;
                    loginRequired = p.loginFlag.equalsIgnoreCase("true");
                } else if (pageuri != null && pageuri.length() > 0) {

                    // Fetch the page URL by key if performing the fetch via async HTTP
                    this.pageKey = pageuri;
                    this.hasPageKey = true;
                }
            }

            // If we weren't directed to a remote URL or page URI
            // to load, there is nothing to do
            if (url == null && !hasPageKey) {
                // Returning here also skips adding the WebView to the frame.
                finish();
                return;
            }
            loadContent();
        }
        contentFrame.addView(webView);
    }

    /**
     * Loads the content into this.webView, or if the
     * content is not yet available, loads it asynchronously
     * via the REST API.  This is intended to be called when
     * this.url is available or when this.pageKey changes.
     */
    private void loadContent() {
        if (title != null) {
            headerView.setTitle(title);
        }

        ProgressOverlay.show(contentFrame, ProgressOverlay.MODE_SPINNER, true)
                .setBackgroundColor(AppConfig.getInstance().theme.getBackgroundColor());
        if (hasPageKey) {
            // For key "contact/abouttheapp" and site id "42" this requests
            // "pages/contact/abouttheapp?id=42".
            String pageUrl = String.format(Locale.US, "pages/%s?id=%s", pageKey, AppConfig.getInstance().site.id);
            if (!pageLoader.isPending(pageUrl)) {
                try {
                    pageLoader.enqueue(pageUrl, this);
                } catch (ApiException e) {
                }
            }
        } else {
            String loadUrl = url;

            if (hosted) {
                // Append the hosting query parameters
                try {
                    Uri.Builder builder = Uri.parse(url).buildUpon();

                    builder.appendQueryParameter("applevel", "6");
                    // AppId
                    builder.appendQueryParameter("appid", AppConfig.getInstance().site.id);
                    // DeviceId
                    builder.appendQueryParameter("device_id", DeviceIdHelper.getDeviceId(this).toString());
                    // Theme.Primary
                    builder.appendQueryParameter("primary_color", String.format("#%06X", (0xFFFFFF & AppConfig.getInstance().theme.primaryColor)));
                    // Theme.Secondary
                    builder.appendQueryParameter("secondary_color", String.format("#%06X", (0xFFFFFF & AppConfig.getInstance().theme.secondaryColor)));
                    // Style
                    if (AppConfig.getInstance().theme.innerTone != null) {
                        builder.appendQueryParameter("inner_style", AppConfig.getInstance().theme.innerTone.toString().toLowerCase(Locale.US));
                    }
                    
                    // Access Token
                    if (AppConfig.getInstance() != null && AppConfig.getInstance().organization != null) {
                        UserSession session = AppConfig.getInstance().organization.getSession(this);
                        // The token parameter is added only when the session holds an access
                        // token; otherwise the page gets the other parameters without it.
                        if (session.getAccessToken() != null) {
                            builder.appendQueryParameter("token", session.getAccessToken());
                        }
                    }

                    loadUrl = builder.build().toString();
                } catch (Exception e) {
                    // If any hosting parameter cannot be built, the spinner is removed and nothing
                    // is loaded, leaving the page blank.
                    ProgressOverlay.removeExisting(contentFrame);
                    return;
                }
            }

            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // Kept invisible until revealWebView shows it, so the spinner is what the user sees
            // while the page loads.
            webView.setVisibility(View.INVISIBLE);
            webView.setBackgroundColor(AppConfig.getInstance().theme.getBackgroundColor());

            // If login is required and the user is not logged in, show the login screen first
            if (AppConfig.hasOrgApp()
                    &&
                    ( Page.requiresLogin(Uri.parse(loadUrl)) ||
                      loginRequired
                    )
                &&
                ( (
                    AppConfig.getInstance() != null &&
                    AppConfig.getInstance().organization != null
                    ? !AppConfig.getInstance().organization.getSession(this)
                               .isAccessValid()
                    : true
                )
                )
               ) {
                // Login is shown only for an organization app, only when the URL or the
                // loginRequired flag demands it, and only when there is no valid session. Without
                // an organization the user counts as logged out. Request code 1 is handled in
                // onActivityResult.
                startActivityForResult(new Intent(this, LoginActivity.class), 1);
            } else {
                webView.loadUrl(loadUrl);
                webView.setWebViewClient(new HostedWebViewClient(this));
            }
        }
    }

    protected final void revealWebView() {
        webView.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        // The spinner is hidden 100 ms after the WebView becomes visible.
        handler.postDelayed(new ProgressHideRunnable(this), 100);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Detach the WebView so it can be added to the frame again
        if (webView != null) {
            contentFrame.removeView(webView);
        }
        super.onConfigurationChanged(newConfig);
        // Reattaching the inflated root keeps the same header and frame; initWebView then re-adds
        // the existing WebView without loading again.
        setContentView(rootView);
        initWebView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = getLayoutInflater().inflate(LayoutResources.mr_hosted_browser, null, false);
        rootView.setBackgroundColor(AppConfig.getInstance().theme.getBackgroundColor());
        
        headerView = (HeaderView) rootView.findViewById(IdResources.mr_header);
        headerView.setTint(AppConfig.getInstance());

        contentFrame = (FrameLayout) rootView.findViewById(IdResources.mr_frame);
        contentFrame.setBackgroundColor(AppConfig.getInstance().theme.getBackgroundColor());
        
        setContentView(rootView);

        pageLoader = new HttpCacheManager(this);
        
        locationTracker = new LocationHelper(this);
        locationReceiver = new HostedBrowserReceiver(this);
        // Runs last because it may set the header title, show the spinner in contentFrame and
        // queue a request on pageLoader.
        initWebView();
    }

    @Override
    protected void onDestroy() {
        if (pageLoader != null) {
            pageLoader.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        startLocationUpdates();
        super.onStart();
    }

    private void startLocationUpdates() {
        // The started flag keeps the receiver from being registered twice. Updates begin only once
        // the page has named a callback, and onStop undoes them.
        if (!started && jsCallback != null && jsCallback.length() > 0) {
            locationTracker.requestLocation(this, 30000, -1);
            IntentFilter filter = new IntentFilter();
            filter.addAction("meridian.LocationUpdated");
            registerReceiver(locationReceiver, filter);
            started = true;
        }
    }

    /**
     * Web command: the page names a JavaScript function ("callback") that is given the device's
     * map location now and on each location update while the page is shown.
     */
    public void getLocation(JSONObject data) {
        // With no callback name nothing is started or sent. Updates already running keep going
        // until onStop but no longer reach the page.
        jsCallback = data != null ? data.optString("callback", null) : null;
        startLocationUpdates();
        sendLocationToPage(this);
    }

    /**
     * Web command: shows the page's message, or the default alert text.
     */
    public void alert(JSONObject data) {
        // Keys are checked with has, so a key present with an empty value shows empty text rather
        // than the default.
        new AlertDialog.Builder(this)
                .setTitle(data != null && data.has("title") ? data.optString("title") : getString(StringIds.mr_hb_default_alert_title))
                .setMessage(data != null && data.has("message") ? data.optString("message") : getString(StringIds.mr_hb_default_alert_message))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    protected void onStop() {
        // Balanced with startLocationUpdates; onStart restarts the updates if a callback is still
        // set.
        if (started) {
            unregisterReceiver(locationReceiver);
            locationTracker.release();
            started = false;
        }
        super.onStop();
    }

    /**
     * Passes the current map bounds and map id as JSON to the page's
     * JavaScript callback, if one is set.
     */
    static void sendLocationToPage(HostedBrowserActivity activity) {
        if (activity.jsCallback != null && activity.jsCallback.length() > 0) {
            LocationFix location = LocationHelper.getCachedLocation(activity);
            // The page receives "{}" while no location has been cached.
            String json = "{}";
            if (location != null) {
                RectF bounds = location.getBounds();
                // For bounds left 1.5, top 2.25, width 10, height 4 and map id "m1" this gives
                // {"bounds":"{{1.50, 2.25}, {10.00, 4.00}}","map_id":"m1"}. The bounds value is a
                // string, not nested JSON.
                json = String.format(Locale.US,
                        "{\"bounds\":\"{{%.2f, %.2f}, {%.2f, %.2f}}\",\"map_id\":\"%s\"}", Float.valueOf(bounds.left),
                        Float.valueOf(bounds.top), Float.valueOf(bounds.width()), Float.valueOf(bounds.height()), location.mapId);
            }
            // The callback runs only if the page defines it on window; the JSON is passed as one
            // single-quoted string argument.
            activity.webView.loadUrl(String.format("javascript:if(window.%s) %s('%s');", activity.jsCallback, activity.jsCallback, json));
        }
    }

    /**
     * Returns the MIME type for the extension after the last dot of the given path.
     */
    static String getMimeType(String path) {
        // For "docs/report.final.pdf" the extension is "pdf". A path with no dot is used whole as
        // the extension.
        String[] parts = path.split("\\.");
        String extension = parts[parts.length - 1];
        return extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
    }

    /**
     * Commands are JSON such as {"name":"alert","data":{...}}. The name is matched exactly against
     * public methods of this class that take one JSONObject, such as getLocation and alert. A
     * missing or non-object data value is passed as null. Unknown names are logged and skipped.
     * Parse errors and errors inside a command are printed, never thrown to the caller.
     */
    @SuppressWarnings("deprecation")
    protected final void dispatchCommand(String commandString) {
        try {
            JSONObject commandJson = new JSONObject(commandString);
            String name = commandJson.getString("name");
            JSONObject data = commandJson.optJSONObject("data");

            System.out.println("Web Command: " + commandJson);

            try {
                Method method = HostedBrowserActivity.class.getMethod(name, JSONObject.class);
                method.invoke(this, data);
            } catch (NoSuchMethodException e) {
                System.out.println("Ignoring unknown web command: " + name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
