/*
 * Runs a local text search over AppConfig's placemarks, pages and events and keeps the resulting
 * items in SearchItem order, or wraps a ready list or a JSON results array. The query is split on
 * whitespace, and every term must match some searchable field of an item for it to become a
 * SearchHit. A match at the start of a field scores 2 and a match elsewhere scores 1, summed over
 * terms and fields. Fields are lowercased with Locale.US while terms are used as given, so only
 * lowercase terms can match.
 */
package meridian.app2;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import meridian.util.Analytics;
import meridian.util.JsonUtils;

public final class SearchResults {

    /**
     * List of SearchItem objects; sorting casts each element to SearchItem.
     */
    public List results = new ArrayList();
    
    /**
     * Searches placemarks, pages and events for the query, skipping categories
     * that are not searchable.
     */
    public SearchResults(String query) {
        this(query, false);
    }

    /**
     * 
     * @param query the text to search for
     * @param isAutocomplete if true, only searches placemark names
     */
    public SearchResults(String query, boolean isAutocomplete) {

        // Autocomplete uses only searchPlacemarks, which matches names; the full search adds
        // aliases, keywords, categories and JSON fields, then pages and events.
        if (isAutocomplete) {
            results.addAll(searchPlacemarks(query));
        } else {
            results.addAll(searchAll(query));
        }
        
        // Page views are logged only for queries longer than two characters, under the site's full
        // id with the query URL-encoded. The query must be non-null, since the search methods
        // above split it first.
        if (query != null && query.length() > 2) {
            Analytics.trackPageView(String.format("/%s/search/autocomplete/%s", AppConfig.getInstance().site.getFullId(), Uri.encode(query)));
        }
 
        if (!isAutocomplete) {
            results.addAll(searchPages(query));
            results.addAll(searchEvents(query));
        }
        // Hits end up ordered by descending score, with ties ordered by matched text.
        Collections.sort(results);
    }


    public SearchResults(List results) {
        // Stores the given list itself, without copying it.
        this.results = results;
    }

    public SearchResults(JSONObject json) throws JSONException {
        // Each entry of the required "results" array becomes a SearchLinkItem; getJSONArray throws
        // JSONException when the array is missing or not an array.
        for (JSONObject jsonObject: JsonUtils.toObjectList(json.getJSONArray("results"))) {
            results.add(new SearchLinkItem(jsonObject));
        }
    }
    
    /**
     * Returns the first string value, in key iteration order, whose key is in keys and whose
     * lowercased text contains the query. Objects inside arrays are searched recursively with the
     * same key list, while object values outside arrays and non-object array elements are not.
     * Returns null when nothing matches.
     */
    private static String findJsonMatch(JSONObject json, String query, List keys) throws JSONException{
        for (Iterator iter = json.keys(); iter.hasNext(); ) {
            String key = (String) iter.next();
            Object obj = json.get(key);
            if (obj instanceof String) {
                if (!keys.contains(key)) continue;
                String value = (String) obj;
                if (value.toLowerCase(Locale.US).contains(query)) {
                    return value;
                }
            } else if (obj instanceof JSONArray) {
                JSONArray array = (JSONArray) obj;
                for (int idx = 0; idx < array.length(); idx++) {
                    Object res = array.get(idx);
                    if (res instanceof JSONObject) {
                        String match = findJsonMatch((JSONObject) res, query, keys);
                        // An empty match from a nested object counts as no match, so the search
                        // goes on.
                        if (match != null && match.length() > 0) {
                            return match;
                        }
                    }
                }
            }
        }
        return null;
    }

    private static List searchPlacemarks(String query) {
        // Leading whitespace yields an empty first term, which matches any text at index 0.
        List queryTexts = Arrays.asList(query.split("\\s+"));
        List phm = new ArrayList();
        for (Placemark placemark : AppConfig.getInstance().placemarks.values()) {
            // Placemarks that belong to a group are skipped.
            if (placemark.groupId.length() > 0) continue;
            SearchCategory cat = (SearchCategory) AppConfig.getInstance().templatesById.get(placemark.categoryId);
            if (cat != null && cat.searchable) {
                SearchHit hit = null;
                for (String queryText : (List<String>) queryTexts) {
                    int i;
                    if (placemark.name.length() > 0) {
                        i = placemark.name.toLowerCase(Locale.US).indexOf(queryText);
                        if (i != -1) {
                            if (hit == null) {
                                hit = new SearchHit(placemark, queryText, placemark.name);
                            }
                            // Example: for the name "Main Cafe" and the query "ma caf", "ma"
                            // matches at index 0 for 2 points and "caf" at index 5 for 1, giving
                            // score 3.
                            hit.score = hit.score
                            + (i == 0 ? 2 : 1);
                            continue;
                        }
                        // A named placemark missing this term is discarded; the break also ends
                        // the loop for a placemark with no name, so it never matches.
                        hit = null;
                    }
                    break;
                }
                if (hit != null) {
                    phm.add(hit);
                }
            }
        }
        return phm;
    }

    private static List searchAll(String q) {
        List queryTexts = Arrays.asList(q.split("\\s+"));
        List phm = new ArrayList();
        //Hash to keep track of simple duplicates, especially for the nearest placemark
        Map buckets = new HashMap();
        //Iterate placemarks
        for (Placemark placemark : AppConfig.getInstance().placemarks.values()) {
            //Skip placemarks that belong to a group.
            if (placemark.groupId.length() > 0) continue;
            SearchCategory cat = (SearchCategory) AppConfig.getInstance().templatesById.get(placemark.categoryId);
            String catText = "";
            if (cat != null && cat.searchable) {
                SearchHit hit = null;
                
                // Each term is tried against every source, and each matching source adds its
                // points, so one term can score several times. The hit keeps the query term and
                // text of the first source that matched.
                for (String queryText : (List<String>) queryTexts) {
                    boolean nameSet = false;
                    boolean categorySet = false;
                    boolean jsonSet = false;
                    boolean aliasSet = false;
                    boolean keywordSet = false;
                    int i, j;
                    if (placemark.name.length() > 0) {
                        i = placemark.name.toLowerCase(Locale.US).indexOf(queryText);

                        if(i != -1){
                            nameSet = true;
                            if (hit == null) {
                                hit = new SearchHit(placemark, queryText, placemark.name);
                            }
                            hit.score += (i == 0 ? 2 : 1);
                        }
                    }
                    if (placemark.alias.length() > 0) {
                        j = placemark.alias.toLowerCase(Locale.US).indexOf(queryText);
                        if(j != -1){
                            aliasSet = true;
                            if (hit == null) {
                                hit = new SearchHit(placemark, queryText, placemark.alias);
                            }
                            hit.score += (j == 0 ? 2 : 1);
                        }
                    }
                    if(placemark.keywords.size() > 0){
                        // Only the first keyword containing the term counts.
                        for (String keyword : placemark.keywords) {
                        
                            j = keyword.toLowerCase(Locale.US).indexOf(queryText);
                            if (j != -1) {
                                keywordSet = true;
                                if (hit == null) {
                                    hit = new SearchHit(placemark, queryText, keyword);
                                }
                                hit.score += (j == 0 ? 2 : 1);
                                break;
                            }
                        }
                    }

                    // The category text is the template's category attribute, or its name when
                    // that is empty. Placemarks in the "generic" category skip this source, and
                    // their catText stays empty.
                    if (cat != null && !placemark.categoryId.equals("generic") ) {
                        if (cat.category.length() > 0){
                            catText = cat.category;
                        }
                        else{
                            catText = cat.name;
                        }
                        j = catText.toLowerCase(Locale.US).indexOf(queryText);
                        if (j != -1) {
                            categorySet = true;
                            if (hit == null) {
                                hit = new SearchHit(placemark, queryText, catText);
                            }
                            hit.score += (j == 0 ? 2 : 1);
                            
                        }
                    }

                    if (placemark.json != null) {
                        String jsonText = null;
                        try {
                            // cat is non-null here from the check above; the keys come from the
                            // root template, and a JSON match always adds exactly 1 point.
                            jsonText = findJsonMatch(placemark.json, queryText, cat.getKeys());
                        } catch (JSONException e) {
                            // A JSON error is logged and treated as no match for this term.
                            System.out.println("Error parsing json: "+e.getMessage());
                        }
                        if (jsonText != null) {
                            jsonSet = true;
                            if (hit == null) {
                                hit = new SearchHit(placemark, queryText, jsonText);
                            }
                            hit.score += 1;
                        }
                    }
                    // Every term must match at least one source; the first term that matches none
                    // drops the placemark.
                    if (!nameSet && !keywordSet && !jsonSet && !categorySet && !aliasSet) {
                        hit = null;
                        break;
                    }
                    // If query matched in multiple sources, just display from one
                    if (nameSet){
                        hit.text = placemark.name;
                    }else if (categorySet){
                        hit.text = catText;
                    }
                }
                if(hit == null){
                    continue;
                }
                //Check for duplicates, especially for the nearest placemark.
                //These get added to a hashmap of hashmaps with the bucket as the categoryname.
                //If a name was found before, this placemark's id is added to the
                //nearby placemarks of the earlier hit instead of adding a new hit.
                String key = catText;
                // Placemarks in the generic category, or with no category text, share the
                // empty-string bucket.
                Map bucket = (Map)buckets.get(key);
                if (bucket == null) {
                    //There was no bucket
                    bucket = new HashMap();
                    buckets.put(key, bucket);
                }
                SearchHit dupe = (SearchHit) bucket.get(placemark.name);
                if(dupe != null){
                    //There was a duplicate, lets swallow this up.
                    if(dupe.nearbyPlacemarks == null){
                        dupe.nearbyPlacemarks = new ArrayList();
                    }
                    // Only later placemarks' ids are added, whatever their score; the listed one
                    // stays reachable through the hit's item. For example, two unnamed placemarks
                    // in category "Restroom" that match "rest" become one hit shown with the
                    // nearest prefix.
                    dupe.nearbyPlacemarks.add(placemark.id); 
                }else{
                    bucket.put(placemark.name, hit);
                    phm.add(hit);
                }
            }
        }
        return phm;
    }

    private static List searchPages(String query) {
        List queryTexts = Arrays.asList(query.split("\\s+"));
        List pgs = new ArrayList();
        for (Page page : AppConfig.getInstance().pages.values()) {
            SearchCategory cat = (SearchCategory) AppConfig.getInstance().templatesById.get(page.categoryId);
            // Pages are searched only when their template exists, resolves to a non-empty path
            // (possibly inherited) and is searchable.
            if (cat == null || cat.getPath().length() <= 0 || !cat.searchable) continue;
            SearchHit hit = null;
            // Terms are matched against the title, the alias, the first matching keyword and JSON
            // fields, scored as for placemarks, but with no category source.
            for (String queryText : (List<String>) queryTexts) {
                boolean titleSet = false;
                boolean keyWord = false;
                boolean jsonSet = false;
                boolean aliasSet = false;
                int i = -1;
                if (page.title.length() > 0) {
                    i = page.title.toLowerCase(Locale.US).indexOf(queryText);
                    if (i != -1) {
                        titleSet = true;
                        if (hit == null) {
                            hit = new SearchHit(page, queryText, page.title);
                        }
                        hit.score += (i == 0 ? 2 : 1);
                    }
                }
                if (page.alias.length() > 0) {
                    i = page.alias.toLowerCase(Locale.US).indexOf(queryText);
                    if (i != -1) {
                        aliasSet = true;
                        if (hit == null) {
                            hit = new SearchHit(page, queryText, page.alias);
                        }
                        hit.score += (i == 0 ? 2 : 1);
                    }
                }
                if(page.keywords.size() > 0){
                    for (String keyword : page.keywords) {
                        
                        i = keyword.toLowerCase(Locale.US).indexOf(queryText);
                        if (i != -1) {
                            keyWord = true;
                            if (hit == null) {
                                hit = new SearchHit(page, queryText, keyword);
                            }
                            hit.score += (i == 0 ? 2 : 1);
                            break;
                        }
                    }
                }

                if (page.json != null) {
                    String jsonText = null;
                    try {
                        jsonText = findJsonMatch(page.json, queryText, cat.getKeys());
                    } catch (JSONException e) {
                        System.out.println("Error parsing json: "+e.getMessage());
                    }
                    if (jsonText != null) {
                        jsonSet = true;
                        if (hit == null) {
                            hit = new SearchHit(page, queryText, jsonText);
                        }
                        hit.score += 1;
                    }
                }
                if (!titleSet && !aliasSet && !keyWord && !jsonSet) {
                    hit = null;
                    break;
                }
                // A title match overrides the displayed text; otherwise the text of the first
                // matching source is kept.
                if (titleSet) {
                    hit.text = page.title;
                }
            }
            if (hit != null) {
                pgs.add(hit);
            }
        }
        return pgs;
    }

    private static List searchEvents(String q) {
        List queryTexts = Arrays.asList(q.split("\\s+"));
        List evts = new ArrayList();
        List pms = new ArrayList();
        // Events skip the template and searchable checks and match only on their name and their
        // first matching category.
        for (Event event : AppConfig.getInstance().events.values()) {
            // Once an event with a given name has been listed, later events with that name are
            // skipped.
            if (pms.contains(event.name)) continue;
            SearchHit hit = null;
            for (int qc = 0; qc < queryTexts.size(); qc++) {
                boolean nameSet = false;
                boolean catSet = false;;
                String queryText = (String) queryTexts.get(qc);
                int i = -1;
                if (event.name.length() > 0) {
                    i = event.name.toLowerCase(Locale.US).indexOf(queryText);
                    if (i != -1) {
                        nameSet = true;
                        if (hit == null) {
                            hit = new SearchHit(event, queryText, event.name);
                        }
                        hit.score += (i == 0 ? 2 : 1);
                    }
                }

                if(event.categories.size() > 0){
                    for (String cat : (List<String>) event.categories) {
                        
                        i = cat.toLowerCase(Locale.US).indexOf(queryText);
                        if (i != -1) {
                            catSet = true;
                            if (hit == null) {
                                hit = new SearchHit(event, queryText, cat);
                            }
                            hit.score += (i == 0 ? 2 : 1);
                            break;
                        }
                    }
                }

                // A term found in either field moves on to the next term; otherwise the event is
                // dropped.
                if (nameSet || catSet) continue;
                hit = null;
                break;
            }
            if (hit != null) {
                evts.add(hit);
                pms.add(event.name);
            }
        }
        return evts;
    }
    /**
     * Returns the first max results as a subList view backed by this list, so structural changes
     * to this list afterwards make the view unusable; a negative max throws
     * IndexOutOfBoundsException.
     */
    public SearchResults limit(int max) {
        return new SearchResults(this.results.subList(0, Math.min(this.results.size(), max)));
    }
}
