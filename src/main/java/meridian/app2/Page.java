package meridian.app2;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import meridian.api.UrlBuilder;
import meridian.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A content page of a site: a web page, a list, tabs or a template page.
 */
public final class Page {
	public final String id;
	/** The page key that HostedBrowserActivity looks pages up by: the id. */
	public final String uri;
	public final String title;
	public final String alias;
	public final List<String> keywords;
	public final JSONObject json;
	/** Template id. */
	public final String categoryId;
	public final String url;
	/** "true" when the page needs a signed-in user. */
	public final String loginFlag;
	public final String type;
	/** "hosted" opens the page in the hosted browser. */
	public final String openMode;

	public Page(JSONObject json) throws JSONException {
		this.json = json;
		// id is required; a missing id throws JSONException.
		id = uri = json.getString("id");
		title = json.optString("title");
		alias = json.optString("alias");
		JSONArray words = json.optJSONArray("keywords");
		// Missing keywords give an empty list, never null.
		keywords = words != null ? JsonUtils.toStringList(words) : new ArrayList<String>();
		categoryId = json.optString("category_id");
		url = json.optString("url");
		loginFlag = json.optString("requires_login");
		// Pages without a type get "default".
		type = json.optString("type", "default");
		openMode = json.optString("mode");
	}

	private static boolean isApiPath(Uri uri, String first) {
		List<String> segments = uri.getPathSegments();
		// The host compare ignores case; a uri without a host never matches.
		return uri.getHost() != null && uri.getHost().equalsIgnoreCase(UrlBuilder.host)
				&& segments.size() > 0 && segments.get(0).equals(first);
	}

	/** A page on the app's own server: https://HOST/pages/... */
	public static boolean isPageUri(Uri uri) {
		return isApiPath(uri, "pages");
	}

	/** Content on the app's own server: https://HOST/content/... */
	public static boolean isContentUri(Uri uri) {
		return isApiPath(uri, "content");
	}

	public static boolean requiresLogin(Uri uri) {
		// Opaque uris such as tel: cannot hold query parameters, so they give false here instead
		// of throwing. Only "false" or "0" read as false, so ?requires_login=yes counts as true.
		return uri.isHierarchical() && uri.getBooleanQueryParameter("requires_login", false);
	}

	public static boolean isHosted(Uri uri) {
		return uri.isHierarchical() && uri.getBooleanQueryParameter("hosted", false);
	}
}
