/*
 * Holds a caption and URL read from JSON, each empty when absent; getUri parses the URL and
 * returns null when it is empty.
 */
package meridian.app2;

import android.net.Uri;

import java.io.Serializable;

import org.json.JSONObject;

public final class Link implements Serializable {

    public final String url;
    public final String caption;
        
    public Link(JSONObject jsonObject) {
        caption = jsonObject.optString("caption");
        url = jsonObject.optString("url");
    }

    public final Uri getUri() {
       return url.length() > 0 ? Uri.parse(url) : null;
    }
    
}
