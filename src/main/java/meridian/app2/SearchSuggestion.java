/*
 * Turns one suggestion's JSON into a list row and into an Intent for SearchActivity. A suggestion
 * is enabled only if it is not a grouped one requested as nearest and, for pages, its type is in
 * SearchSuggestionProvider.SUPPORTED_PAGE_TYPES; only enabled ones get an action. Directions
 * suggestions keep the list passed in, which createIntent adds as an extra.
 */
package meridian.app2;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.List;

import meridian.activity.SearchActivity;
import meridian.activity.SearchSuggestionProvider;
import meridian.ids.DrawableResources;
import meridian.ids.StringIds;

import org.json.JSONObject;

/**
 * Embodies a type of Intent as well as a label.
 */
public final class SearchSuggestion extends SearchItem { 

    /**
     * Init with a JSON object.
     */
    public SearchSuggestion (JSONObject obj, boolean toNearest, List list) {
        label = obj.optString("label");
        kind = obj.optString("kind");
        type = obj.optString("type");
        // grouped_by defaults to null rather than an empty string, so an absent key counts as not
        // grouped.
        groupedBy = obj.optString("grouped_by", null);
        facility = obj.optBoolean("is_facility");

        // the JSON for the selected suggestion is passed along to the EXTRA_DATA field of the intent
        json = (obj).toString();
        
        if ((toNearest && (groupedBy != null)) || kind.equals("page") && !SearchSuggestionProvider.SUPPORTED_PAGE_TYPES.contains(type)) {
            // do nothing - bad kind or type passed
        } else {
            action = toNearest ? "meridian.GetDirections" : Intent.ACTION_VIEW;
            if(action ==  "meridian.GetDirections") {
                nearestList = list;
            }
            enabled = true;

            // Grouped facilities get the localized nearest prefix, with "Nearest " as the
            // fallback, so the label "Restroom" becomes "Nearest Restroom".
            if (facility && (groupedBy != null))
                label = String.format("%s%s", AppConfig.getString(StringIds.mr_facilities_nearest_prefix, "Nearest "), label);

            this.subtitle = "";
        }
    }
 
    public final Intent createIntent(Context context) {
        // A disabled suggestion still builds an Intent, with a null action.
        Intent intent = new Intent(action, null, context, SearchActivity.class);
        intent.putExtra("intent_extra_data_key",    json);
        if(action ==  "meridian.GetDirections") {
            intent.putExtra("meridian.ToNearestPlacemark",    (Serializable)nearestList);
        }
        return intent;
    }

    @Override
    public int getIconResource(boolean forDisplay) {
        int icon;
        // The facility flag takes precedence over kind; the placemark and event icons ignore
        // forDisplay.
        if (facility) {
            icon = forDisplay ? DrawableResources.mr_disclosure_indicator_large : DrawableResources.mr_disclosure_indicator;
        } else if (kind.equals("placemark")) {
            icon = DrawableResources.mr_search_icon_placemark;
        } else if (kind.equals("event")) {
            icon = DrawableResources.mr_search_icon_event;
        } else {
            icon = DrawableResources.mr_disclosure_indicator;
        }
        return icon;
    }

    @Override
    public String getTitle() {
        return label;
    }

    public final boolean isEnabled() {
        return enabled;
    }

	private String label;
    public String json;
    private String kind;
    private boolean enabled = false;
    private String type; // distinguishes between different kinds of pages

    private String groupedBy = null;
    private boolean facility = false;
    /**
     * Set only for directions suggestions, from the list given to the constructor.
     */
    private List nearestList;
    /**
     * Null until the constructor enables the suggestion.
     */
    public String action;
}
