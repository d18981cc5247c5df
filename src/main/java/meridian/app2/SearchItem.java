/*
 * Base search row with a title, subtitle and link, which subclasses override to derive these from
 * their own data; its ordering is what sorts result lists.
 */
package meridian.app2;

import android.net.Uri;

import meridian.ids.DrawableResources;

public class SearchItem implements Comparable {
    public String title = "";
    public String subtitle = "";
    public Uri uri;

    public Uri getUri(boolean forDisplay) {
        return uri;
    }

    /*
    * Get the placemark, if it exists
    */
    public Placemark getPlacemark()
    {
        return null;
    }

    public int getIconResource(boolean forDisplay) {
        return forDisplay ? DrawableResources.mr_disclosure_indicator_large : DrawableResources.mr_disclosure_indicator;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Two hits sort by descending score, then by text; any other pair compares the title fields,
     * not getTitle(), and a hit's title field stays empty.
     */
    @Override
    public int compareTo(Object obj) {
        SearchItem item = (SearchItem) obj;
        int result;
        if ((this instanceof SearchHit) && (item instanceof SearchHit)) {
            SearchHit hit = (SearchHit) this;
            SearchHit compareHit = (SearchHit) item;
            // Sort by relevance first and then alphabetically
            result = compareHit.score.compareTo(hit.score);
            if (result == 0) {
                result = hit.text.compareTo(compareHit.text);
            }
        } else {
            result = this.title.compareTo(item.title);
        }
        return result;
    }

    @Override
    public String toString() {
        return this.title;
    }
}
