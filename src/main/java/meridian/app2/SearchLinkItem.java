/*
 * Builds a link result from a JSON object, turning the title, subtitle, link, image and decorator
 * link fields into values and an optional decorator object into a Badge.
 */
package meridian.app2;

import android.net.Uri;

import org.json.JSONObject;

public final class SearchLinkItem extends SearchItem {

    public Uri image;
    public Badge decorator;
    public Uri decoratorLink;

    public SearchLinkItem(JSONObject json) {
        title = json.optString("title");
        subtitle = json.optString("subtitle");
        String urlString = json.optString("link");
        // optString gives an empty string for a missing key, so an absent link leaves its Uri
        // null.
        if (urlString.length() > 0) {
            uri = Uri.parse(urlString);
        }
        urlString = json.optString("image");
        if (urlString.length() > 0) {
            image = Uri.parse(urlString);
        }
        urlString = json.optString("decorator_link");
        if (urlString.length() > 0) {
            decoratorLink = Uri.parse(urlString);
        }
        JSONObject decoratorJson = json.optJSONObject("decorator");
        if (decoratorJson != null) {
            decorator = new Badge(decoratorJson);
        }
    }
}
