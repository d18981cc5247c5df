package meridian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import meridian.app2.AppConfig;
import meridian.app2.AppManager;
import meridian.app2.Link;
import meridian.app2.Page;
import meridian.app2.Placemark;
import meridian.api.UrlBuilder;
import meridian.ids.IdResources;
import meridian.ids.LayoutResources;
import meridian.ids.StringIds;
import meridian.util.Analytics;
import meridian.util.BitmapLoader;
import meridian.util.DebugFlags;
import meridian.util.IntentHelper;
import meridian.util.JsonUtils;
import meridian.util.StreamUtils;
import meridian.util.ZipUtils;
import meridian.view.HeaderView;
import meridian.view.ProgressOverlay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateViewFragment extends Fragment {

	/**
	 * Inflated once in onCreate and handed out again by onCreateView, which detaches it from any
	 * earlier parent first.
	 */
	protected View rootView;

	/**
	 * AppDomain entries parsed from mr_supported_domains; WebClient consults them only when
	 * DebugFlags.appDomainsEnabled is set.
	 */
	ArrayList appDomains;

	private HeaderView header;

	/**
	 * Set in loadTemplate; read by ProgressHider and cleared in onDestroy.
	 */
	FrameLayout progressFrame;
	private CopyTemplatesTask copyTask;
	/**
	 * Taken from the host intent and pushed into the page through setDescription once it has
	 * loaded.
	 */
	String description;

	/**
	 * This is the same files-dir/templates_v3 location that loadTemplate checks and that
	 * CopyTemplatesTask fills.
	 */
	static File getTemplatesDir() {
		Context context = AppConfig.getInstance().getContext();
		File dir = context.getFilesDir();
		return new File(dir, "templates_v3");
	}

	static boolean isInTemplatesDir(String path) {
		if (path == null)
			return false;
		// Canonical paths resolve ".." and symlinks, and the appended separator keeps a sibling
		// such as "templates_v3x" from matching. For example, templates_v3/page.html gives true,
		// while templates_v3/../x and the directory itself give false.
		try {
			String base = getTemplatesDir().getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Only two kinds of URL pass: file URLs inside the templates directory, and URLs whose host
	 * equals UrlBuilder.host. Scheme-less strings and everything else are rejected.
	 */
	private static boolean isTemplateLocation(String url) {
		if (url == null)
			return false;
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (scheme == null)
			return false;
		if (scheme.equalsIgnoreCase("file"))
			return isInTemplatesDir(uri.getPath());
		return UrlBuilder.host != null && UrlBuilder.host.equals(uri.getHost());
	}

	WebView webView = null;

	private void loadTemplate(String path) {

		// The spinner stays up until ProgressHider removes it after the page finishes loading.
		progressFrame = (FrameLayout) rootView.findViewById(IdResources.mr_frame);
		ProgressOverlay.show(progressFrame, ProgressOverlay.MODE_SPINNER, true);

		Context context = AppConfig.getInstance().getContext();
		File dir = context.getFilesDir();
		File d = new File(dir, "templates_v3");

		// The copy task calls back through loadTemplateAfterCopy with the same path, so this
		// method runs a second time once the directory exists.
		if (!d.exists()) {

			copyTask = (CopyTemplatesTask) new CopyTemplatesTask(this)
					.execute(new String[] { path });

		} else {

			String template_name = "unknown";
			Uri uri = Uri.parse(path);
			String title = uri.getQueryParameter("title");
			// The analytics name comes from the first of page_id, placemark_id or event_id
			// present, checked in that order. For example, "?title=Map&placemark_id=7" tracks
			// "/<siteId>/placemark/Map".
			if (uri.getQueryParameter("page_id") != null)
				template_name = "page";
			else if (uri.getQueryParameter("placemark_id") != null)
				template_name = "placemark";
			else if (uri.getQueryParameter("event_id") != null)
				template_name = "event";
			if (title != null) {
				Analytics.trackPageView(String.format("/%s/%s/%s", AppConfig.getInstance().site.getFullId(), template_name, title));
			}

			if (title != null && title.length() > 0)
				header.setTitle(title);
			webView.loadUrl(path);
			webView.setWebViewClient(new WebClient(this));
			webView.setWebChromeClient(new TemplateWebChromeClient(this));
			// Exposes the AppManager instance to page scripts under "__localserver__", the same
			// name the built URL passes as apiproxy.
			webView.addJavascriptInterface(AppManager.getInstance(),
					"__localserver__");
		}
	}

	static void onPageLoaded(TemplateViewFragment fragment) {
		if (fragment.description != null) {
			// The description is Uri-encoded so quotes in it cannot end the JavaScript string
			// literal; the page receives the encoded text.
			String code = String.format(
					"javascript:setDescription(\"%s\");",
					Uri.encode(fragment.description));
			fragment.webView.loadUrl(code);
		}
		// The WebView has been invisible since onCreate. The spinner is removed 100 ms after it
		// becomes visible.
		fragment.webView.setVisibility(WebView.VISIBLE);
		fragment.runJsHook("viewDidAppear");
		new Handler().postDelayed(new ProgressHider(fragment), 100);
	}

	// Calls the public method named by the command with its data object
	static void runCommand(TemplateViewFragment fragment, String json) {
		try {
			// Expects a command such as {"name":"showImages","data":{...}}; data is null when
			// absent. getMethod finds only public methods, so only public methods taking one
			// JSONObject, such as browse or getDirections, can be reached. Exceptions thrown
			// inside them are printed, not rethrown.
			final JSONObject cmd = new JSONObject(json);
			final String name = cmd.getString("name");
			final JSONObject data = cmd.optJSONObject("data");

			try {
				final Method method = TemplateViewFragment.class
						.getMethod(name, JSONObject.class);

				method.invoke(fragment, data);
			} catch (NoSuchMethodException e) {
				// ignore; programmer error
				System.out.println("Ignoring unknown web command: " + name);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void runJsHook(final String name) {
		// The hook runs only if the page defines window.<name>, so pages without it are
		// unaffected. The name is inserted unescaped; every caller here passes a fixed literal.
		webView.loadUrl(String.format("javascript:if (window.%s) %s();", name,
				name));
	}

	/**
	 * Static entry point that lets CopyTemplatesTask reach the private loadTemplate.
	 */
	static void loadTemplateAfterCopy(TemplateViewFragment fragment, String path) {
		fragment.loadTemplate(path);
	}

	public TemplateViewFragment() {
	}

	@Override
	public final void onResume() {
		super.onResume();
		// onPageLoaded also sends viewDidAppear after each page load.
		runJsHook("viewWillAppear");
		runJsHook("viewDidAppear");
	}

	@Override
	public final void onStop() {
		super.onStop();
		runJsHook("viewWillDisappear");
		runJsHook("viewDidDisappear");
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The view is built in onCreate, not here. Detaching it from its old parent lets the same
		// view be added again when the fragment's view is recreated.
		View _rootView = rootView;
		if (_rootView == null) {
			_rootView = null;
		} else {
			final ViewParent parent = _rootView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(rootView);
			}
		}
		return _rootView;
	}

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated without a parent; the fragment manager attaches it after onCreateView returns
		// it.
		rootView = inflater.inflate(LayoutResources.mr_template_view,
				null, false /* root */); 
		header = (HeaderView) rootView
				.findViewById(IdResources.mr_header);

		appDomains = new ArrayList();

		try {
			// The resource is expected to hold a JSON array of objects with "domain" and an
			// optional "is_regex". A parse error leaves the list empty.
			String domains_json = getString(
					StringIds.mr_supported_domains);
			JSONArray domains = null;
			if (domains_json != null && domains_json.length() > 0)
				domains = new JSONArray(domains_json);
			if (domains != null) {
				// optJSONObject returns null for an index past the end and for non-object entries,
				// so the final pass (i == length) and any such entries add nothing.
				for (int i = 0; domains.length() >= i; i++) {
					JSONObject domain_json = domains.optJSONObject(i);
					if (domain_json != null) {
						AppDomain d = new AppDomain(this, domain_json);
						appDomains.add(d);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		webView = (WebView) rootView
				.findViewById(
				IdResources.mr_webView);

		webView.getSettings().setDefaultTextEncodingName("utf-8");

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		
		// From API 16, file pages may read other file URLs, but universal cross-origin access from
		// file URLs is turned off.
		if (Build.VERSION.SDK_INT >= 16) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			webView.getSettings().setAllowFileAccessFromFileURLs(true);
		}

		webView.getSettings().setDomStorageEnabled(true);
		// The database path is set to the private "localstorage" directory.
		webView.getSettings().setDatabasePath(
				getActivity().getDir("localstorage", Context.MODE_PRIVATE)
						.getAbsolutePath());

		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// Kept hidden until onPageLoaded shows it.
		webView.setVisibility(WebView.INVISIBLE);

		// Store some global strings
		Context context = AppConfig.getInstance().getContext();
		File dir = context.getFilesDir();
		File f = new File(dir, "strings.json");
		// An existing strings.json is never rewritten, so it keeps the strings from when it was
		// first written.
		if (!f.exists()) {
			System.out.println("writing template strings...");
			JSONObject json = new JSONObject();
			try {
				json.put("mr_ui_nearest",
						getString(StringIds.mr_ui_nearest));
				json.put("mr_ui_directions_to_here",
						getString(StringIds.mr_ui_directions_to_here));
				json.put("mr_ui_directions",
						getString(StringIds.mr_ui_directions));
				json.put("mr_ui_today",
						getString(StringIds.mr_ui_today));
				json.put("mr_ui_tomorrow",
						getString(StringIds.mr_ui_tomorrow));
				
				json.put("mr_event_all_day", getString(StringIds.mr_event_all_day));
				json.put("mr_flight_arrivals", getString(StringIds.mr_flight_arrivals));
				json.put("mr_flight_departures", getString(StringIds.mr_flight_departures));
				
				json.put("mr_placemark_call", getString(StringIds.mr_placemark_call));
				json.put("mr_placemark_email", getString(StringIds.mr_placemark_email));
				json.put("mr_placemark_site", getString(StringIds.mr_placemark_site));
				
				json.put("mr_default_launch", getString(StringIds.mr_default_launch));
				json.put("mr_event_not_found", getString(StringIds.mr_event_not_found));
				json.put("mr_event_more", getString(StringIds.mr_event_more));
				json.put("mr_event_expired", getString(StringIds.mr_event_expired));
				json.put("mr_event_no_events", getString(StringIds.mr_event_no_events));
				json.put("mr_placemark_event_count_prefix", getString(StringIds.mr_placemark_event_count_prefix));
				json.put("mr_event_upcoming", getString(StringIds.mr_event_upcoming));
				
				json.put("mr_placemark_default_title", getString(StringIds.mr_placemark_default_title));
				json.put("mr_tweet_format_prefix", getString(StringIds.mr_tweet_format_prefix));
				
				json.put("mr_placemark_location_count_suffix", getString(StringIds.mr_placemark_location_count_suffix));
				json.put("mr_placemark_event_count_suffix", getString(StringIds.mr_placemark_event_count_suffix));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				Writer out = new BufferedWriter(
						new FileWriter(f));
				out.write(json.toString());
				out.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

		}

		Intent i = null;
		Class hostClass = TemplateViewActivity.class;
		// The intent is read only when the host is TemplateViewActivity; otherwise nothing is
		// loaded.
		if (hostClass.isInstance(getActivity()))
			i = getActivity().getIntent();

		if (i != null) {
			
			AppConfig config = AppConfig.getInstance();
			
			// apply tint color to header
			header.setTint(config);

			String url = i.getStringExtra("meridian.TemplateURL");

			if (url == null) {

				final String templateName = i.getStringExtra("meridian.TemplateName");
				final String templateTitle = i.getStringExtra("meridian.TemplateTitle");
				final String objectKind = i.getStringExtra("meridian.TemplateKind");
				final String objectKindId = i.getStringExtra("meridian.TemplateKindId");
				description = i.getStringExtra("meridian.TemplateDescription");

				AppConfig app = AppConfig.getInstance();

				// For example, "default_page.html" (as showText passes) resolves to
				// <files>/templates_v3/default_page.html.
				File templatesDir = getTemplatesDir();
				File file = new File(templatesDir, templateName);
				String path = file.getAbsolutePath();

				StringBuilder sb = new StringBuilder();

				// The result looks like
				// "?appid=<id>&title=About%20Us&apppath=<dir>%2F&apiproxy=__localserver__&appserver=<base>%2F&apilevel=5";
				// Uri.encode also encodes "/".
				sb.append("?");
				sb.append("appid=");
				sb.append(app.site.id);
				sb.append("&title=");
				sb.append(Uri.encode(templateTitle));
				sb.append("&apppath=");
				sb.append(Uri.encode(String.format("%s/",
						app.getDirectory())));
				sb.append("&apiproxy=");
				sb.append("__localserver__");
				sb.append("&appserver=");
				sb.append(Uri.encode(String.format("%s/",
						UrlBuilder.getBaseUrl(false))));
				sb.append("&apilevel=");
				sb.append("5");

				final String scheme = BitmapLoader.getStringResource(app.context,
						"url_scheme");
				// urlscheme is appended only when the resource exists, and it is not encoded.
				if (scheme != null) {
					sb.append("&");
					sb.append("urlscheme");
					sb.append("=");
					sb.append(scheme);
				}

				url = "file://" + path + sb.toString();

				// The kind and id become a parameter: kind "placemark" with id "42" appends
				// "&placemark_id=42", which loadTemplate then uses to name the analytics page.
				if (objectKind != null && objectKindId != null) {
					sb = new StringBuilder();
					sb.append("&");
					sb.append(objectKind);
					sb.append("_id");
					sb.append("=");
					sb.append(objectKindId);
					url += sb.toString();
				}

			}

			// A URL that fails the check is not loaded, so no spinner is shown and the WebView
			// stays hidden.
			if (isTemplateLocation(url))
				loadTemplate(url);
		}
	}

	public void browse(final JSONObject data) {
		/*
		 * { 'url' : <url to browse> 'title' : <title>
		 * 'requires_login' : ... 'hosted' : ... }
		 */

		try {

			final Uri u = Uri.parse(data.getString("url"));

			// Under v3, the URL opens in the hosted browser when it requires login or
			// Page.isHosted says so; otherwise the "hosted" flag decides. The "requires_login"
			// flag is read only when Page.requiresLogin returns false.
			if (AppConfig.getInstance().site.v3Templates) {

				boolean isHostedUrl = false;

				boolean requiresLogin = false;
				if (Page.requiresLogin(u)) {
					requiresLogin = true;
				} else {
					requiresLogin = data.optBoolean("requires_login");
				}

				if (requiresLogin || Page.isHosted(u)) {

					isHostedUrl = true;

				} else {

					isHostedUrl = data.optBoolean("hosted");
				}

				final String title = data.optString("title");

				final Intent i;
				if (isHostedUrl) {
					i = HostedBrowserActivity.createUrlIntent(getActivity(),
							u.toString(), title, requiresLogin);

					startActivity(i);
				} else {

					final Intent intent = new Intent(Intent.ACTION_VIEW, u);

					IntentHelper.tryStartActivity(getActivity(), intent);
				}

			} else {

				// old v2 way follows
				final AppConfig app = AppConfig.getInstance();
				// Under v2, the first "webpage" page with open mode "hosted" whose url exactly
				// equals the string opens in the hosted browser. Any other URL goes to an external
				// viewer.
				for (final Iterator iter = app.pages.values().iterator(); iter
						.hasNext();) {
					final Page p = (Page) iter.next();
					if (p.type != null && p.type.equals("webpage")) {

						if (p.openMode != null
								&& p.openMode.equals("hosted")) {

							final String url = p.url;
							if (url.equals(u.toString())) {

								startActivity(HostedBrowserActivity
										.createPageIntentFor(getActivity(), p));
								return;
							}
						}
					}
				}

				final Intent intent = new Intent(Intent.ACTION_VIEW, u);

				IntentHelper.tryStartActivity(getActivity(), intent);
			}

		} catch (final Exception e) {

			e.printStackTrace();
		}
	}

	public void getDirections(final JSONObject data) {
		/*
		 * data = { 'placemark' : <placemark to draw directions to> OR
		 * 'placemark_set' : <set of placemarks to draw directions to>,
		 * 'from_placemark' : <placemark to draw directions from> }
		 */

		try {
			final JSONObject placemarkJson = data.optJSONObject("placemark");
			JSONArray placemarks = data.optJSONArray("placemark_set");
			final JSONObject fromPlacemark = data
					.optJSONObject("from_placemark");

			// A single placemark is wrapped into a one-element array only when placemark_set is
			// absent, so placemark_set wins when both are given.
			if (placemarkJson != null && placemarks == null) {

				placemarks = new JSONArray(
						Arrays.asList(new JSONObject[] { placemarkJson }));
			}

			final List<Placemark> placemarksList = new ArrayList();
			for (final JSONObject json : (List<JSONObject>) JsonUtils.toObjectList(placemarks)) {
				final Placemark p = new Placemark(json);
				placemarksList.add(p);
			}

			if (fromPlacemark != null) {

				final Placemark from = new Placemark(fromPlacemark);
				// from_placemark becomes the route origin when present; otherwise the origin
				// argument is null.
				final Intent i = IntentFactory.directionsIntent(
						AppConfig.getInstance(), placemarksList, null, from);
				startActivity(i);

			} else {

				final Intent i = IntentFactory.directionsIntent(
						AppConfig.getInstance(), placemarksList, null, null);
				startActivity(i);
			}

		} catch (final Exception e) {

			e.printStackTrace();
		}
	}

	public void playMedia(final JSONObject data) {
		try {

			final Uri u = Uri.parse(data.getString("url"));

			// The analytics path carries the whole media URL, encoded as one segment.
			Analytics.trackPageView(String.format("/%s/media/%s", AppConfig.getInstance().site.getFullId(), Uri.encode(u.toString())));
			// The MIME type is always video/mp4, whatever the URL points to.
			startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(
					u, "video/mp4"));

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void showImages(final JSONObject data) {

		try {

			final JSONArray jsons = data.optJSONArray("images");

			final List list = new ArrayList();
			for (final JSONObject json : (List<JSONObject>) JsonUtils.toObjectList(jsons)) {

				final Link l = new Link(json);
				list.add(l);
			}

			// Index defaults to 0 when absent.
			final int index = data.optInt("index", 0);

			final AppConfig app = AppConfig.getInstance();
			final Intent p = SlideshowActivity
					.createIntent(app, list, index);
			startActivity(p);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void showText(final JSONObject data) {

		try {
			// optString yields "" for missing keys.
			String text = data.optString("text");
			String title = data.optString("title");

			// Opens default_page.html in a new activity. The text travels as the description extra
			// and is injected through setDescription once that page has loaded.
			Intent i = new Intent(getActivity().getApplicationContext(), TemplateViewActivity.class);
			i.putExtra("meridian.TemplateName", "default_page.html");
			i.putExtra("meridian.TemplateTitle", title);
			i.putExtra("meridian.TemplateDescription", text);
			startActivity(i);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public final void onDestroy() {
		// Cancelling a copy that is still running means onPostExecute is not called, so
		// loadTemplate is never run on this destroyed fragment.
		if (copyTask != null && copyTask.getStatus() != AsyncTask.Status.FINISHED)
			copyTask.cancel(true);

		// Detaching both clients stops WebView callbacks from reaching this fragment after it is
		// gone.
		webView.setWebViewClient(null);
		webView.setWebChromeClient(null);

		// removeJavascriptInterface exists only from API 11 (Honeycomb).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webView.removeJavascriptInterface("__localserver__");

		webView.addJavascriptInterface(null, "__localserver__");

		webView = null;
		
		if (progressFrame != null)
			progressFrame.removeAllViews();
		super.onDestroy();
	}

	static class WebClient extends WebViewClient {

		final TemplateViewFragment fragment;

		WebClient(TemplateViewFragment fragment) {
			super();
			this.fragment = fragment;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Each finished load shows the view, sends viewDidAppear and schedules the spinner
			// removal.
			TemplateViewFragment.onPageLoaded(fragment);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			boolean handled = false;
			final Uri uri = Uri.parse(url);
			// tel links open the dialer with the number filled in; they do not place the call.
			if (uri.getScheme().equalsIgnoreCase("tel")) {

				final Intent i = new Intent(Intent.ACTION_DIAL, uri);

				fragment.startActivity(i);

				handled = true;

			} else if (uri.getScheme().equalsIgnoreCase("cmd")) {

				TemplateViewFragment.runCommand(fragment, Uri.decode(url.substring(6)));

				handled = true;

			} else if (uri.getScheme().equalsIgnoreCase("file")) {

				String fullUrl = uri.getPath();
				// File URLs outside the templates directory stay unhandled, so the WebView loads
				// them itself.
				if (TemplateViewFragment.isInTemplatesDir(fullUrl)) {

					String template = fullUrl;
					// A list.html link with a page_id opens the native list; one without a page_id
					// falls through to a new template activity.
					if (template.contains("list.html")) {
						// start list activity
						String page_id = uri.getQueryParameter("page_id");
						String list_title = uri.getQueryParameter("title");
						if (list_title == null || list_title.length() <= 0)
							list_title = "";
						if (page_id != null && page_id.length() > 0) {
							Intent i = IntentFactory.listIntent(fragment.getActivity(),
									page_id, list_title);
							fragment.startActivity(i);
							return true;
						}
					}

					// Template links open in a new activity rather than in this WebView; the full
					// URL, query included, is passed as TemplateURL.
					Intent i = new Intent(fragment.getActivity().getApplicationContext(),
							TemplateViewActivity.class);
					i.putExtra("meridian.TemplateURL", url);

					fragment.startActivity(i);

					handled = true;
				}

			} else if (uri.getScheme().equalsIgnoreCase("meridian")
					|| uri.getScheme().equalsIgnoreCase(
							BitmapLoader.getStringResource(fragment.getActivity(), "url_scheme"))) {

				// The first matching app domain wins: its URL is reopened with the app's
				// url_scheme. With no match, the tryStartAlternative result decides whether the
				// link counts as handled.
				if (DebugFlags.appDomainsEnabled) {

					for (final Iterator i = fragment.appDomains.iterator(); i.hasNext();) {
						AppDomain domain = (AppDomain) i
								.next();
						if (!domain.matches(uri))
							continue;

						Uri.Builder builder = uri.buildUpon();
						Uri redirect = builder.scheme(
								BitmapLoader.getStringResource(fragment.getActivity(), "url_scheme"))
								.build();
						Intent intent = new Intent(Intent.ACTION_VIEW, redirect);

						fragment.startActivity(intent);

						return true;
					}

					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					handled = IntentHelper.tryStartAlternative(
							fragment.getActivity(), intent);

				} else {

					// With app domains disabled, every meridian or app-scheme URL is started
					// directly and marked handled.
					final Intent i = new Intent(Intent.ACTION_VIEW, uri);

					fragment.startActivity(i);

					return true;
				}

			} else {

				final Uri uri2 = Uri.parse(url);
				// URLs on the API host open in a new template activity. Any other URL goes to
				// IntentFactory, and a false result from tryStartActivity lets the WebView load it
				// itself.
				if (UrlBuilder.host.equals(uri2
						.getHost())) {
					Intent intent = new Intent(fragment.getActivity()
							.getApplicationContext(), TemplateViewActivity.class);
					intent.putExtra("meridian.TemplateURL", url);

					fragment.startActivity(intent);

					return true;
				}

				// the following will attempt to open in an outside app
				final Intent intent = IntentFactory.intentForUri(fragment.getActivity(),
						Uri.parse(url));

				return (IntentHelper.tryStartActivity(fragment.getActivity(), intent));

			}

			// Returning false lets the WebView continue loading the URL itself.
			return handled;
		}

	}

	static class ProgressHider implements Runnable {

		final TemplateViewFragment fragment;

		ProgressHider(TemplateViewFragment fragment) {
			super();
			this.fragment = fragment;
		}

		public void run() {
			ProgressOverlay.removeExisting(fragment.progressFrame);
		}

	}

	/**
	 * An empty domain never matches. In regex mode String.matches must match the whole host, so
	 * "(.+\\.)?example\\.com" matches "m.example.com"; otherwise the host must equal the domain,
	 * ignoring case.
	 */
	static class AppDomain {

		final TemplateViewFragment fragment;
		private boolean isRegex;
		private String domain;

		public AppDomain(TemplateViewFragment fragment, JSONObject data) {
			super();
			this.fragment = fragment;
			isRegex = false;
			domain = "";
			isRegex = data.optBoolean("is_regex", false);
			domain = data.optString("domain", "");
		}

		public final boolean matches(Uri uri) {
			if(domain.length() <= 0)
				return false;
			if(isRegex)
				return uri.getHost().matches(domain);
			else
				return uri.getHost().equalsIgnoreCase(domain);
		}

	}

	/**
	 * doInBackground runs copyTemplates off the UI thread; onPostExecute then runs on the UI
	 * thread and reloads the saved source path. The zip path copies templates.zip to cache as
	 * temp.zip, unzips it into templates_v3 and deletes the temp file.
	 */
	static class CopyTemplatesTask extends
			AsyncTask {

		final TemplateViewFragment fragment;
		private String sourcePath;
		private AssetManager assets;
		private Context context;

		@Override
		protected Object doInBackground(Object[] params) {
			return copyTemplates((String[]) params);
		}

		@Override
		protected void onCancelled() {
			// Once these are null, error printing in copyAssetTree stays silent.
			context = null;
			assets = null;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			System.out.println("Finished copying templates");
			TemplateViewFragment.loadTemplateAfterCopy(fragment, sourcePath);
		}

		private Void copyTemplates(String... args) {

			System.out.println("Copying templates...");

			// Saved so that onPostExecute can hand the same path back to loadTemplate.
			sourcePath = args[0];
			context = AppConfig.getInstance().getContext();
			assets = context.getAssets();

			try {
				File tempZip = new File(context.getCacheDir(), "temp.zip");
				InputStream in = assets.open("templates.zip");
				OutputStream out = new FileOutputStream(tempZip);
				StreamUtils.copy(in, out);

				ZipUtils.unzip(tempZip, new File(context.getFilesDir()
						+ "/templates_v3"));
				tempZip.delete();
			} catch (IOException e) {
				e.printStackTrace();
				// When the zip route fails, this falls back to copying the "templates" asset
				// folder file by file.
				copyAssetTree("templates");
			}

			return null;
		}

		private void copyAssetTree(String rootPath) {
			try {
				String assetPaths[] = assets.list(rootPath);
				// An empty listing is treated as a file. A path maps by its first "templates", so
				// "templates/css/a.css" is written to <files>/templates_v3/css/a.css.
				if (assetPaths.length == 0) {
					// This is a leaf node
					try {
						InputStream srcStream = assets.open(rootPath);
						String destPath = context.getFilesDir() + "/"
								+ rootPath.replaceFirst("templates", "templates_v3");
						OutputStream destStream = new FileOutputStream(
								destPath);
						StreamUtils.copy(srcStream, destStream);
					} catch (Exception e) {
						if (context != null) {
							e.printStackTrace();
						}
					}

				} else {
					// This is a branch node
					String srcPath = context.getFilesDir() + "/" + rootPath.replaceFirst("templates", "templates_v3");
					File dir = new File(srcPath);
					if (!dir.exists()) {
						// mkdir creates one level only. This is enough because a parent directory
						// is always made before the recursion reaches its children.
						dir.mkdir();
					}

					for (int i = 0; i < assetPaths.length; ++i) {
						copyAssetTree(rootPath + "/" + assetPaths[i]);
					}
				}
			} catch (IOException ioe) {
				if (context != null) {
					ioe.printStackTrace();
				}
			}
		}

		/**
		 * Private, so only this fragment creates the task.
		 */
		private CopyTemplatesTask(TemplateViewFragment fragment) {
			super();
			this.fragment = fragment;
		}

	}
}
