/*
 * Wraps a matched Placemark, Page or Event with the query term and matched text, and derives the
 * title, snippet, icon and link shown for it in search results. SearchResults builds these hits,
 * raises score and may rewrite text or fill nearbyPlacemarks, which merges same-named placemarks
 * into one entry. Category names come from AppConfig's templatesById map.
 */
package meridian.app2;

import android.net.Uri;

import java.io.Serializable;
import java.util.List;

import meridian.ids.DrawableResources;
import meridian.ids.StringIds;
import meridian.util.CollectionUtils;

public final class SearchHit extends SearchItem implements Serializable {

    public String query = "";
    public String text = "";
    public Integer score = 0;
    public Object item;
    /**
     * Ids of same-named placemarks merged into this hit; when set, an unnamed placemark shows as
     * the nearest prefix and directions go to these ids.
     */
    public List nearbyPlacemarks;

    public SearchHit(Object item, String q, String text) {
        this.query = q;
        this.item = item;
        this.text = text;
        // The snippet is built once here, so later changes to text, score or nearbyPlacemarks do
        // not alter subtitle.
        subtitle = buildSnippet();
    }

    private String getName() {
        String result = "";
        if (item != null) {
            if (item instanceof Placemark) {
                Placemark placemark = (Placemark) item;
                // An empty name becomes the localized nearest prefix, falling back to "Nearest",
                // but only when nearby placemarks were merged in.
                result = placemark.name.length() > 0 || nearbyPlacemarks == null ? placemark.name : AppConfig.getString(StringIds.mr_facilities_nearest_prefix, "Nearest");
            } else if (item instanceof Page) {
                result = ((Page) item).title;
            } else if (item instanceof Event) {
                result = ((Event) item).name;
            }
        }
        return result;
    }

    private String getCategory() {
        if (item instanceof Placemark) {
            Placemark placemark = (Placemark) item;
            SearchCategory category = (SearchCategory) AppConfig.getInstance().templatesById.get(placemark.categoryId);
            if (category != null) {
                String categoryName = category.category.length() > 0 ? category.category : category.name;
                // A category named "Placemark" yields null, so the title gets no prefix; pages
                // always yield null.
                return categoryName.equals("Placemark") ? null : categoryName;
            }
        }
        else if (item instanceof Event) {
            return "Event";
        }

        return null;
    }

    @Override
    public  Uri getUri(boolean directions) {
        String uri = "";
        if (item != null) {
            if (item instanceof Placemark) {
                Placemark placemark = (Placemark) item;
                // A linkable placemark opens its own page unless directions are asked for;
                // otherwise directions target the merged ids, comma-joined and encoded, or else
                // this placemark's id. Other item types give an empty Uri.
                if (!directions && placemark.isLinkable()) {
                    uri = "placemarks/" + placemark.id;
                } else if (nearbyPlacemarks != null) {
                    uri = "placemarks/directions?to=" + Uri.encode(CollectionUtils.join(nearbyPlacemarks, ","));
                } else {
                    uri = "placemarks/directions?to=" + placemark.id;
                }
            } else if (item instanceof Page) {
                uri = "pages/" + ((Page) item).id;
            } else if (item instanceof Event) {
                uri = "events/" + ((Event) item).id;
            }
        }
        return Uri.parse(uri);
    }

    @Override
    public Placemark getPlacemark() {
        return item != null && item instanceof Placemark ? (Placemark)item : null;
    }

    @Override
    public int getIconResource(boolean forDisplay) {
        int icon = forDisplay ? DrawableResources.mr_disclosure_indicator_large : DrawableResources.mr_disclosure_indicator;

        if (item != null && item instanceof Placemark) {
            Placemark placemark = (Placemark) item;
            // Placemarks that cannot be linked to show a pin icon instead of the disclosure arrow.
            if (!placemark.isLinkable())
                icon = forDisplay ? DrawableResources.mr_disclosure_pin_large : DrawableResources.mr_disclosure_pin;
        }

        return icon;
    }

    @Override
    public String getTitle() {
        return getDisplayTitle();
    }

    public String getDisplayTitle() {
        String name = getName();

        String category = getCategory();
        if (category != null) {
            // Example: category "Dining" and name "Cafe" give "Dining › Cafe".
            name = category+" › "+name;
        }

        return name;
    }

    /**
     * Build a string of descriptive text about the search result, for display in the search screen.
     * If the matched text is the name or the category, no snippet is generated.
     * Otherwise the matched text is used, starting 12 characters before the query
     * when the query appears further into it.
     */
    public String buildSnippet() {
        final String maxSnippet = "…";
        String snippet = "";

        String category = getCategory();
        boolean nameMatches = getName().equals(this.text);
        boolean categoryMatches = category != null && category.equals(this.text);

        if (!nameMatches && !categoryMatches)
        {
            // Example: a query found at index 20 keeps text from index 8, so "…" and 12 characters
            // come before it. This indexOf is case-sensitive, and a miss (-1) falls through to the
            // whole text.
            int start = this.text.indexOf(this.query);
            if (start > 12) {
                snippet = maxSnippet + this.text.substring(start-12);
            } else {
                snippet = this.text;
            }
        }

        return snippet;
    }
}
