/*
 * Serializable title and link pair read from a JSON object, where missing keys become empty
 * strings; fetchProfile builds one per entry of the profile's links array.
 */
package meridian.session;

import java.io.Serializable;

import org.json.JSONObject;

public final class SessionLink implements Serializable {
    public String title;
    public String link;

    private SessionLink(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public SessionLink(JSONObject data) {
        this(data.optString("title"), data.optString("link"));
    }
}
